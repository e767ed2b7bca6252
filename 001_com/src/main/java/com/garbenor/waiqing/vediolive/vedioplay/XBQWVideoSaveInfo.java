/*
 * Keeps a downloading video's cache file together with its resume metadata, and splits the video
 * into keyframe-aligned time segments to judge buffering. The file holds videoTotalSize bytes of
 * video, then a JSON record of byte counters, MP4 box offsets and per-segment progress, then that
 * record's length as a 4-byte int, then the text marker verifystr. The constructor restores that
 * trailer through readinfo or else empties the file, and saveinfo rewrites the trailer and closes
 * the handle. initSaveVideoInfo must run before the playback queries, which map a play time to
 * segments and compare each segment's downloaded bytes with the share of its duration that is
 * needed.
 */
package com.garbenor.waiqing.vediolive.vedioplay;

import android.text.TextUtils;

import com.coremedia.iso.IsoFile;
import com.garbenor.waiqing.vediolive.vedioplay.XBQWVideoDownloder.DownloadStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XBQWVideoSaveInfo {
    
    /**
     * Lazily opens the shared handle and reuses it until saveinfo or the constructor closes it and
     * sets it to null. Returns null if both open attempts fail.
     */
    public RandomAccessFile getRandomAccessFile(){
        
        if(raf != null){
            return raf;
        }else{
            File f = new File(localUrl);
            // Parent directories are created first so that opening a cache path in a new folder
            // does not fail.
            f.getParentFile().mkdirs();
            try {
                // Mode "rws" makes every write go synchronously to the device, content and
                // metadata alike.
                raf = new RandomAccessFile(localUrl,"rws");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                try {
                    f.createNewFile();
                    raf = new RandomAccessFile(localUrl,"rws");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return raf;
        }
    }
    
    
    public int getCachepercent(){
        
        // Integer percent of cached bytes, with a total of 0 treated as 1 to avoid dividing by
        // zero; e.g. 2500 cached of 10000 gives 100*2500/10000 = 25.
        return (int)( 100 *  this.getVideoCacheSize() / ( (this.videoTotalSize == 0) ? 1 : this.videoTotalSize));
    }
    
    /**
     * Reports how much of the span from current to current+jumpseconds is downloaded, as an
     * integer percent string, or a fixed loading text while the segments are not yet parsed.
     */
    public String getCachePlayStateDescribe(long current,int jumpseconds){
        
        if(hasParseVideoInfo){
            
            long needtime = current + jumpseconds;
            if(needtime > timelength){
                needtime = timelength;
            }
            int startindex = getVideoIndex(current);
            int endindex = getVideoIndex(needtime);
            long cachesize = 0;
            long allsize = 0;
            boolean hasmuti = false;
            if(startindex != endindex){
                hasmuti = true;
            }
            for(int i = startindex; i <= endindex; i++){
                VideoInfo info = getVideoInfo(i);
                if(info != null){
                    // When the span lies within one segment, the whole segment's progress is used,
                    // whatever part of it the span covers.
                    if(!hasmuti){
                        cachesize = info.downloadsize;
                        allsize = info.offsetend - info.offsetstart + 1;
                        break;
                    }else{
                        if(i == endindex){
                            // Only the needed time fraction of the last segment counts; e.g. a
                            // segment from 16000 to 24000 ms with 1000 bytes and needtime 20000
                            // gives 0.5*1000 = 500 bytes, capped by what is already downloaded.
                            int ss = (int)( Math.min((float)(needtime - info.timestart) / (info.timeend - info.timestart),1) * 
                                    (info.offsetend - info.offsetstart + 1));
                            cachesize += Math.min(ss,info.downloadsize);
                            allsize += ss;
                        }else{
                            cachesize += info.downloadsize;
                            allsize += info.offsetend - info.offsetstart + 1;
                        }
                    }
                }
            }
            
            // An empty range, such as no segment being found, counts as fully cached.
            return (allsize ==0 ) ? "100%" : (100 * cachesize / allsize + "%");
            
        }
        
        return "正在加载初始化视频..";
    }
    
    public boolean nextMovieCanPlay(long current,int jumpseconds,CheckIsBufferedListener l){
        
        return checkIsBufferedEX(current, jumpseconds, l);
    }
    
    
    /**
     * Returns the index of the last segment whose start time is at or before t, relying on vilists
     * being sorted by start time; the result is -1 when the list is empty or t precedes every
     * segment.
     */
    public int getVideoIndex(long t){
        
        int index = -1;
        for(VideoInfo tvi : vilists){
            if(tvi.timestart > t){
                break;
            }
            index ++;
        }
        return index;
    }
    
    /**
     * Resolves a time to its segment; an int argument picks the index overload below, so times
     * held in an int must be cast to long.
     */
    public VideoInfo getVideoInfo(long time){
        
        return getVideoInfo(getVideoIndex(time));
    }
    
    public VideoInfo getVideoInfo(int index){
        
        return ((index >= 0) && (vilists.size() > index)) ? vilists.get(index) : null;
    }
    
    /**
     * Collects the segments that cover the span from current to current+jumpseconds, with the end
     * clamped to timelength.
     */
    public ArrayList<VideoInfo> getNeedWaiteVideo(long current,int jumpseconds){
        ArrayList<VideoInfo> vis = new ArrayList<>();
        long needtime = current + jumpseconds;
        if(needtime > timelength){
            needtime = timelength;
        }
        int startindex = getVideoIndex(current);
        int endindex = getVideoIndex(needtime);
        for(int i = startindex;i <= endindex; i++){
            VideoInfo info = getVideoInfo(i);
            if(info != null){
                vis.add(info);
            }
        }
        return vis;
    }
    
    /**
     * Decides whether playback can run through current+jumpseconds. Every earlier segment in the
     * span must be finished, and the last one must be finished or have a larger downloaded share
     * of its bytes than the needed share of its duration. When no segment is found in the span,
     * both flags stay true and the span counts as playable.
     */
    private boolean checkIsBufferedEX(long current,int jumpseconds,CheckIsBufferedListener l){
        long needtime = current + jumpseconds;
        if(needtime > timelength){
            needtime = timelength;
        }
        int startindex = getVideoIndex(current);
        int endindex = getVideoIndex(needtime);
        boolean hasCanPlay = true;
        boolean allfinished = true;
        VideoInfo needdown = null;
        boolean hasmuti = false;
        if(startindex != endindex){
            hasmuti = true;
        }
        for(int i = startindex; i <= endindex; i++){
            
            VideoInfo info = getVideoInfo(i);
            if(info != null){
                
                if(info.status != DownloadStatus.FINISH){
                    allfinished = false;
                }
                
                // Remembers the first segment in the span that has not started, as the one to
                // request when the span is not playable.
                if(info.status == DownloadStatus.NOTSTART && needdown == null){
                    needdown = info;
                }
                if(hasmuti){
                    if(i != endindex){
                        hasCanPlay = (info.status == DownloadStatus.FINISH) ? hasCanPlay : false;
                    }else{
                        if(hasCanPlay){
                            // Cross-multiplied to avoid division: for 0 to 8000 ms, 1000 bytes and
                            // needtime 4000, it needs downloadsize*8000 > 4000*1000, so more than
                            // 500 bytes.
                            if((i == endindex) && (info.status == DownloadStatus.FINISH || (info.downloadsize 
                                    * ( (info.timeend - info.timestart) ) > (needtime - info.timestart) * (info.offsetend - info.offsetstart + 1)) )){
                                
                            }else{
                                hasCanPlay = false;
                            }
                        }
                           
                    }
                    
                }else{
                    // Same proportional test for a single segment; downloadsize exactly equal to
                    // the needed share still fails because the comparison is strict.
                    hasCanPlay = (info.downloadsize * ( (info.timeend - info.timestart) ) > (needtime - info.timestart) * (info.offsetend - info.offsetstart + 1));
                }
            }
        }
        // Finished segments override the byte test, which matters when a segment's offsets make
        // the proportion come out short.
        if(allfinished){
            hasCanPlay = true;
        }else if(hasmuti && hasCanPlay){
            hasCanPlay = true;
        }else if(!hasCanPlay && needdown != null && l != null){
            l.needDownMovie(needdown.timestart);
        }
        return hasCanPlay;
    }
    
    /**
     * Loads the trailer only when the file ends with the marker; returns false for a missing or
     * empty file or a bad marker, which makes the constructor recreate the file.
     */
    private boolean readinfo() throws IOException,JSONException{
        File videofile = new File(localUrl);
        boolean handler = false;
        long filelength = 0;
        boolean isfile = videofile.isFile();
        filelength = videofile.length();
        if(isfile && filelength > 0){
            if(verifyinfo(videofile.length())){
                RandomAccessFile raf = getRandomAccessFile();
                // The length int sits just before the marker, so for a 10000-byte file with an
                // 8-character marker it is read at offset 9988, and the JSON begins
                // saveInfoTotalSize bytes before that.
                raf.seek(filelength - 4 - verifystr.length()); 
                saveInfoTotalSize = raf.readInt();
                byte[] strinfo = new byte[(int) saveInfoTotalSize];
                raf.seek(filelength - 4 - verifystr.length() - saveInfoTotalSize);
                raf.read(strinfo);
                String str = new String(strinfo);
                JSONObject info = new JSONObject(str);
                
                videoTotalSize = info.optLong("vtotals");
                videoMoovOffset = info.optLong("vmoovof");
                videoMoovSize = info.optLong("vmoovsi");
                videoMoovCacheSize = info.optLong("vmoovcs");
                videoMdatOffset = info.optLong("vmdatof");
                videoMdatSize = info.optLong("vmdatsi");
                videoPlayPosition = info.optLong("videopp");
                breakPointSaveInfo = info.optString("vbkinsi");
                // Unlike the optional keys, a missing type throws JSONException here.
                videotype = info.getString("videoty");
                handler = true;
            }
        }
        return handler;
    }
    
    public String getVideotype() {
        return videotype;
    }

    /**
     * Clears only the box offsets, play position and segment record; videoTotalSize and the cache
     * counters are kept.
     */
    public void setVideotype(String videotype) {
        this.videotype = videotype;
        
        //当类型获取时，将比较关键的信息全部清空
        
        videoMoovOffset = 0;
        videoMoovSize = 0;
        videoMoovCacheSize = 0;
        videoMdatOffset = 0;
        videoMdatSize = 0;
        videoPlayPosition = 0;
        breakPointSaveInfo = null;
        
    }

    /**
     * Does nothing until a type is set. Otherwise it truncates the file to videoTotalSize, which
     * drops any old trailer, then appends the JSON, its length and the marker, and closes the
     * handle.
     */
    public void saveinfo() throws JSONException, IOException{
        if(!TextUtils.isEmpty(videotype)){
            breakPointSaveInfo = createBreakPointSaveinfo();
            JSONObject info = new JSONObject();
            info.put("videoty",videotype);
            info.put("vtotals",videoTotalSize);
            info.put("vmoovof",videoMoovOffset);
            info.put("vmoovsi",videoMoovSize);
            info.put("vmoovcs",videoMoovCacheSize);
            info.put("vmdatof",videoMdatOffset);
            info.put("vmdatsi",videoMdatSize);
            info.put("videopp",videoPlayPosition);
            // An empty JSON array text is two characters, so only a record with at least one
            // segment is stored.
            if(!TextUtils.isEmpty(breakPointSaveInfo) && breakPointSaveInfo.length() > 2){
                info.put("vbkinsi",breakPointSaveInfo);
            }
            String strinfo = info.toString();
            RandomAccessFile raf = getRandomAccessFile();
            raf.setLength(videoTotalSize);
            raf.seek(videoTotalSize);
            saveInfoTotalSize = strinfo.length();
            raf.write(strinfo.getBytes());
            raf.writeInt((int)saveInfoTotalSize);
            // The marker must be written through the still-open handle positioned after the length
            // int; closing first would reopen the file at offset 0.
            addverify();
            raf.close();
            // Clearing the field makes the next getRandomAccessFile call open a fresh handle.
            this.raf = null;
        }
        
        
    }
    
    /**
     * Writes the marker at the handle's current position, and only after a non-empty record length
     * was set.
     */
    private void addverify(){
        try {
            if(saveInfoTotalSize > 0){
                RandomAccessFile raf = getRandomAccessFile();
                raf.write(verifystr.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Compares the last marker-length bytes of the file with the marker text.
     */
    private boolean verifyinfo(long filelength) throws IOException{
        RandomAccessFile raf = getRandomAccessFile();
        raf.seek(filelength - verifystr.length()); 
        byte[] verifyb = new byte[verifystr.length()];
        raf.read(verifyb);
        String verfyStr = new String(verifyb);
        return verfyStr.compareTo(verifystr) == 0;
    }

    public RandomAccessFile raf;
    private final String verifystr = "saveinfo";
    public long videoTotalSize = 0;
    /**
     * Byte count of cached video data; restored from the segment record rather than from the
     * trailer.
     */
    private long videoCacheSize = 0;
    public long videoMoovOffset = 0;
    public long videoMoovSize = 0;
    private long videoMoovCacheSize = 0;
    public long videoMdatOffset = 0;
    public long videoMdatSize = 0;
    /**
     * Bytes of the mdat box already cached; used to place the leading gap segment when parsing the
     * MP4.
     */
    public long videoMdatCacheSize = 0;
    public long videoPlayPosition = 0;
    /**
     * Length of the JSON record as written into the trailer.
     */
    private long saveInfoTotalSize = 0;
    private String videotype;
    private String localUrl;       //视频缓存的本地地址，包含info的信息，所以说会比真实文件要大
    
    private String breakPointSaveInfo;
    
    /**
     * Play length in milliseconds, from the MP4 parser or from the last saved segment's end time.
     */
    public long timelength;
    
    public void setVideoCacheSize(long videoCacheSize) {
        this.videoCacheSize = videoCacheSize;
    }
    
    
    public long getVideoCacheSize() {
      
        return videoCacheSize;
    }
    
    /**
     * Moov bytes also count toward the overall cache size, so both counters grow together.
     */
    public void addVideoMoovCacheSize(long size){
        this.videoMoovCacheSize += size;
        this.videoCacheSize += size;
    }
    
    public long getVideoMoovCacheSize(){
        return this.videoMoovCacheSize;
    }
    
    
    /**
     * Opens the cache file and tries to restore its trailer; a file without a valid trailer is
     * deleted and recreated empty so that no stale bytes are reused.
     */
    public XBQWVideoSaveInfo(String local){
        localUrl  = local;
        
        getRandomAccessFile();
        try {
            if(!readinfo()){
                raf.close();
                raf = null;
                File fcreate = new File(local);
                fcreate.delete();
                fcreate.createNewFile();
                raf = new RandomAccessFile(localUrl,"rws");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the segments from the saved JSON array, in stored order.
     */
    private void createVideoInfoFromCache() throws JSONException{
        vilists.clear();
        JSONArray array = new JSONArray(breakPointSaveInfo);
        boolean hasCache = true;
        for(int i = 0; i < array.length(); i++){
            VideoInfo vi = new VideoInfo(array.getJSONObject(i));
            vilists.add(vi);
            // Tracks the end offset of the contiguous cached prefix: it keeps updating through
            // finished segments and stops after the first unfinished one; e.g. a finished segment
            // at offset 100 with 1001 bytes gives 1101, and a following one at 1100 with 200 bytes
            // gives 1300.
            if(hasCache){
                setVideoCacheSize(vi.offsetstart + vi.downloadsize);
                if(vi.status == DownloadStatus.FINISH){
                    hasCache = true;
                }else{
                    hasCache = false;
                }
                
            }
        }
        if(vilists.size()  > 0){
            timelength = vilists.get(vilists.size() - 1).timeend;
        }
    }
    
    /**
     * Splits the MP4 into segments at sync samples (keyframes) spaced at least eight seconds
     * apart. If the file cannot be opened as an IsoFile, the list stays empty and no exception is
     * raised; a parser failure is rethrown as an IOException.
     */
    private void createVideoInfoFromMp4file() throws IOException{
        vilists.clear();
        IsoFile isoFile = null;
        try {
            isoFile = new IsoFile(localUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(isoFile != null){
            try {
            CareyMp4Parser cmp4p = null;
            try {
                cmp4p = new CareyMp4Parser(isoFile);
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            }
            VideoInfo vi = null;
            long lasttime = 0;
            for(int j = 0; j < cmp4p.syncSamples.length; j++){
                if(vi == null){
                    vi = new VideoInfo();
                    vi.timestart = cmp4p.timeOfSyncSamples[j]; 
                    vi.offsetstart = cmp4p.syncSamplesOffset[j];
                }
                // Sync times 0, 3000, 8500, 12000 and 17000 ms give cuts at 8500 and 17000, and
                // the segment opened at 17000 is left for the tail step; the step back cannot loop
                // because lasttime has moved to that sample's time.
                if(cmp4p.timeOfSyncSamples[j] - lasttime>= (1000 * 8)){
                    vi.offsetend = cmp4p.syncSamplesOffset[j];
                    vi.timeend = cmp4p.timeOfSyncSamples[j];
                    lasttime = vi.timeend;
                    vilists.add(vi);
                    vi = null;
                    // this sync sample also starts the next segment
                    --j;
                }
            }

            if(vi != null){
                // The last segment runs to the end of the mdat box and to the full play length.
                vi.offsetend = videoMdatOffset + videoMdatSize;
                vi.timeend = cmp4p.lengthInMillis;
                vilists.add(vi);
            }
            if(vilists != null && vilists.size() >0){
                VideoInfo fvi = vilists.get(0);
                // When bytes between the cached part of mdat and the first keyframe are not
                // cached, a gap segment covering them is put first.
                if(fvi.offsetstart > videoMdatOffset + videoMdatCacheSize){
                    VideoInfo firstvi = new VideoInfo();
                    // A start time of -1 places this segment before any non-negative play time in
                    // getVideoIndex.
                    firstvi.timestart = -1;
                    firstvi.offsetstart = videoMdatOffset + videoMdatCacheSize;
                    firstvi.offsetend = fvi.offsetstart;
                    firstvi.timeend = -1;
                    vilists.add(0, firstvi);
                }
            }
            timelength = cmp4p.lengthInMillis;
            } finally {
                isoFile.close();
            }
        }
    }
    
    /**
     * Prefers the saved segment record and parses the MP4 only when none exists; the MP4 path uses
     * videoMdatOffset, videoMdatSize and videoMdatCacheSize as they stand, so those must be set
     * beforehand.
     */
    public void initSaveVideoInfo(){
        hasParseVideoInfo = false;
        try {
            
            if(!TextUtils.isEmpty(breakPointSaveInfo)){
                createVideoInfoFromCache();
            }else{
                createVideoInfoFromMp4file();
            }
            // Reached only when no exception was thrown; getCachePlayStateDescribe checks this
            // flag.
            hasParseVideoInfo = true;
            
        } catch (JSONException  | IOException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Segments in ascending start time, shared by every query above.
     */
    public final ArrayList<VideoInfo> vilists = new ArrayList<>(); 
    /**
     * Equals the eight-second cut spacing used when splitting the MP4.
     */
    public static final int SEP_SECOND = 8 * 1000;
    private boolean hasParseVideoInfo = false;
    
    /**
     * Serializes the current segments; if there are none, an earlier record of at least two
     * characters is kept, otherwise null.
     */
    private String createBreakPointSaveinfo() throws JSONException{
        if(vilists.size() > 0){
            JSONArray array = new JSONArray();
            for(VideoInfo i : vilists){
                // A segment that is still downloading is saved as not started, and the live object
                // is changed as well.
                if(i.status == DownloadStatus.DOWNLOADING){
                    i.status = DownloadStatus.NOTSTART;
                }
                array.put(i.toJson());
            }
            return array.toString();
        }else if(!TextUtils.isEmpty(breakPointSaveInfo) && breakPointSaveInfo.length() >= 2){
            return breakPointSaveInfo;
        }else{
            return null;
        }
    }
    
   
    
    
    public static interface CheckIsBufferedListener{
        public void needDownMovie(long start);
    }
    
    /**
     * One keyframe-aligned span with start and end times in milliseconds, start and end file
     * offsets, downloaded byte count and download state.
     */
    public static class VideoInfo{
        public VideoInfo(JSONObject o){
            this.timestart = o.optLong("ts");
            this.timeend = o.optLong("te");
            this.offsetstart = o.optLong("os");
            this.offsetend = o.optLong("oe");
            this.downloadsize = o.optLong("ds");
            // Missing keys read as 0, and the state is rebuilt from the stored integer.
            this.status = DownloadStatus.value(o.optInt("st"));
        }
        
        public JSONObject toJson() throws JSONException{
            JSONObject json = new JSONObject();
            json.put("ts", this.timestart);
            json.put("te", this.timeend);
            json.put("os", this.offsetstart);
            json.put("oe", this.offsetend);
            json.put("ds", this.downloadsize);
            // The state is stored by its ordinal, so reordering the DownloadStatus constants
            // changes how saved records load.
            json.put("st", this.status.ordinal());
            return json;
        }
        
        public VideoInfo(){
            status = DownloadStatus.NOTSTART;
        }
        
        @Override
        public String toString() {
            String s = "beginTime: <"+timestart+">, " + "fileoffset(" + offsetstart + " -> " + offsetend + "), " + "isfinish: " + status;
            return  s;
        }
        long timestart;
        long timeend;
        long offsetstart;
        long offsetend;
        long downloadsize;
        DownloadStatus status;
        
    }
    
    

}
