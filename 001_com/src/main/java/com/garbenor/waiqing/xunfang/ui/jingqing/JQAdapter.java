/*
 * Binds a list of JingQing records to rows of two layouts: a short placeholder for deleted records
 * and a full card for everything else. The constructor flags (detail, clickable) and the chainable
 * setIsFollow setter decide which parts of the card appear, which background is used and how many
 * photos show. In list mode the constructor registers a voice-span plugin on the activity and
 * gives a JQController to the first JingQingNewsMorePlugin it finds; the card's more button later
 * hands its item to that plugin. getView fills the card from the item, using updateListPhoto for
 * the photo grid and addTextView for detail rows. onClick dispatches on the clicked view's id and
 * reads the item from that view's tag.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleFunLocationActivity;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoGridItemClickListener;
import com.garbenor.waiqing.ui.a.statistic.HollowCircleDrawable;
import com.garbenor.waiqing.ui.a.voice.SimplePlayVoiceActivityPlugin;
import com.garbenor.waiqing.ui.daka.R;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.xunfang.TextImageSpanPlayVoiceActivityPlugin;
import com.garbenor.waiqing.xunfang.XUtils;
import com.garbenor.waiqing.xunfang.ui.LaunchLocusViewClickListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class JQAdapter extends SetBaseAdapter<JingQing> implements
		View.OnClickListener {
	/**
	 * ARGB colour used for both the label text and the hollow circle drawn beside it in
	 * deleted-record rows.
	 */
	private int mFollowColor = 0xff2c4c7b;
	private List<IdAndName> mTemps = new ArrayList<IdAndName>();

	private BaseActivity mActivity;
	private boolean mIsDetail;// 是否是详情
	private boolean mIsShowAllParticipants;
	private SimplePlayVoiceActivityPlugin mPlayVoicePlug;
	private boolean mIsFollow;// 详情中是否是跟进信息
	/**
	 * Stays null when the activity has no JingQingNewsMorePlugin registered; onClick checks for
	 * null before using it.
	 */
	private JingQingNewsMorePlugin moreView;
	/**
	 * Chooses between the selector backgrounds (clickable rows) and the plain ones in setBg.
	 */
	private boolean mCanClick;
	/**
	 * Created only in list mode; it is used only in the comment loop, which runs only when
	 * mIsDetail is false, so it is never null there.
	 */
	private TextImageSpanPlayVoiceActivityPlugin mTextImageSpanPlayVoicePlugin;

	/**
	 * mIsShowAllParticipants starts equal to the detail flag and can be changed later with
	 * setIsShowAllParticipants.
	 */
	public JQAdapter(BaseActivity activity, boolean bDetail, boolean bCanClick) {
		mActivity = activity;
		mIsDetail = bDetail;
		mCanClick = bCanClick;
		mIsShowAllParticipants = mIsDetail;
		if (!mIsDetail) {
			JQController mJqController = new JQController(activity, false);
			mTextImageSpanPlayVoicePlugin = new TextImageSpanPlayVoiceActivityPlugin();
			activity.registerPlugin(mTextImageSpanPlayVoicePlugin);
			Collection<JingQingNewsMorePlugin> plugin = activity
					.getPlugins(JingQingNewsMorePlugin.class);
			// When several more-plugins are registered, only the first one from the iterator is
			// used.
			if (plugin != null && plugin.size() > 0) {
				this.moreView = plugin.iterator().next();
				this.moreView.setJQController(mJqController);
			}
		}
	}

	/**
	 * Read on every bind. In detail mode, true makes the row behave like a compact entry: three
	 * photos at most, no location, no detail rows, and a control bar without the more button.
	 */
	public JQAdapter setIsFollow(boolean isFollow) {
		mIsFollow = isFollow;
		return this;
	}

	public JQAdapter setIsShowAllParticipants(boolean allParticipants) {
		mIsShowAllParticipants = allParticipants;
		return this;
	}

	/**
	 * Deleted records use a different layout. Reporting two view types lets the list recycle each
	 * layout only into rows of the same kind, so getView can cast the tag to ViewHolder safely.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		JingQing item = (JingQing) getItem(position);
		return item.is_del ? 1 : 0;
	}

	/**
	 * Sets the background of viewBg: yellow for important items and white otherwise, each in a
	 * selector form when rows are clickable and a plain form when they are not.
	 */
	protected void setBg(boolean important, View convertView) {
		if (important) {
			if (!mCanClick) {
				WUtils.setBackgroundSavePadding(
						convertView.findViewById(R.id.viewBg),
						com.garbenor.waiqing_xunfang.R.drawable.gen_list_yellow);
			} else {
				WUtils.setBackgroundSavePadding(
						convertView.findViewById(R.id.viewBg),
						com.garbenor.waiqing_xunfang.R.drawable.xunfang_selector_list_item_yellowbg);
			}
		} else {
			if (!mCanClick) {
				WUtils.setBackgroundSavePadding(
						convertView.findViewById(R.id.viewBg),
						com.garbenor.library.R.drawable.gen_list_withe);
			} else {
				WUtils.setBackgroundSavePadding(
						convertView.findViewById(R.id.viewBg),
						com.garbenor.library.R.drawable.selector_list_item_bg);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JingQing item = (JingQing) getItem(position);
		boolean bDraft = item.isDraft();
		// Deleted rows have no holder and look up their views on each bind. Follow entries show
		// their follow count with a follow-deleted message; other entries show the original label
		// with a related-deleted message.
		if (item.is_del) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_follow_delete);
			}
			TextView tvDelete = (TextView) convertView
					.findViewById(R.id.tvDelete);
			TextView tv = ((TextView) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.tvFollow));
			tv.setTextColor(mFollowColor);
			tv.setCompoundDrawablesWithIntrinsicBounds(new HollowCircleDrawable(
					mFollowColor), null, null, null);
			if (item.isFollow()) {
				tv.setText(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow_times,
						item.follow_times));
				tvDelete.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow_deleted);
			} else {
				tv.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_original);
				tvDelete.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_related_deleted);
			}
		} else {
			ViewHolder holder;
			// Setup that runs once per inflated view. The edit and delete listeners from a
			// ListItemActivity are attached here, and the item tags on those views are refreshed
			// on every bind below.
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_adapter);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);

				if (mActivity instanceof ListItemActivity) {
					final ListItemActivity pa = (ListItemActivity) mActivity;
					holder.mTextViewEdit.setText(com.garbenor.waiqing_core.R.string.edit_draft);
					pa.setDeleteClickListener(holder.mTextViewDelete);
					pa.setEditClickListener(holder.mTextViewEdit);
				}

				// mIsDetail is fixed at construction, so setting the line limit only at inflation
				// is enough: all lines in detail mode, two in the list.
				if (mIsDetail) {
					holder.mViewComment.setVisibility(View.GONE);
					holder.mViewMore.setVisibility(View.GONE);
					holder.mTextViewContent
							.setMaxLines(Integer.MAX_VALUE); // 无限制，走自动换行
				} else {
					holder.mTextViewContent.setMaxLines(2);
				}
				// This listener is attached at inflation time and is set again or cleared on each
				// bind below.
				if (!bDraft) {
					holder.mImageViewAvatar
							.setOnClickListener(new LaunchLocusViewClickListener());
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows carry the previous item's tag, so both tags must be set again on every
			// bind.
			holder.mTextViewDelete.setTag(item);
			holder.mTextViewEdit.setTag(item);
			// Drafts show the current user's avatar and name with avatar clicks disabled, plus a
			// draft label and the edit and delete actions.
			if (bDraft) {
				setBg(false, convertView);
				holder.mViewImportantLine.setVisibility(View.GONE);
				holder.mTextViewFollow.setVisibility(View.VISIBLE);
				String jq_type = item.mPropertys.getStringValue("jq_type");
				// Picks the draft label: jq_type "1" gives the collect label, an empty pid gives
				// the new-record label, and any other pid gives the follow-up label.
				if ("1".equals(jq_type)) {
					holder.mTextViewFollow.setText(XUtils
							.buildDraftShowString(com.garbenor.waiqing_xunfang.R.string.xf_collect));
				} else if (TextUtils.isEmpty(item.mPropertys
						.getStringValue("pid"))) {
					holder.mTextViewFollow.setText(XUtils
							.buildDraftShowString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq));
				} else {
					holder.mTextViewFollow.setText(XUtils
							.buildDraftShowString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow));
				}
				holder.mTextViewDelete.setVisibility(View.VISIBLE);
				holder.mTextViewEdit.setVisibility(View.VISIBLE);
				XApplication.setBitmap(holder.mImageViewAvatar,
						WUtils.getSelfAvatar(),
						com.garbenor.waiqing_xunfang.R.drawable.avatar_user);
				holder.mImageViewAvatar.setTag(item);
				holder.mImageViewAvatar.setOnClickListener(null);
				holder.mImageViewAvatar.setClickable(false);
				holder.mTextViewName.setText(WUtils.getSelfName());
			} else {
				holder.mTextViewDelete.setVisibility(View.GONE);
				holder.mTextViewEdit.setVisibility(View.GONE);
				holder.mTextViewFollow.setVisibility(View.GONE);
				XApplication.setBitmap(holder.mImageViewAvatar,
						item.avatar, com.garbenor.waiqing_xunfang.R.drawable.avatar_user);
				holder.mImageViewAvatar.setTag(item);
				holder.mImageViewAvatar
						.setOnClickListener(new LaunchLocusViewClickListener());
				holder.mTextViewName.setText(item.name);
				if (item.isFollow()) {
					// An important item gets the yellow background everywhere except in the detail
					// header (detail mode without follow), and shows its level_name in the
					// importance strip.
					if (item.is_important) {
						if (mIsDetail && !mIsFollow) {
							setBg(false, convertView);
						} else {
							setBg(true, convertView);
						}
						holder.mViewImportantLine.setVisibility(View.VISIBLE);
						holder.tvImportant.setText(item.level_name);
					} else {
						setBg(false, convertView);
						holder.mViewImportantLine.setVisibility(View.GONE);
					}
				} else {
					if (item.is_important) {
						if (mIsDetail && !mIsFollow) {
							setBg(false, convertView);
						} else {
							setBg(true, convertView);
						}
						holder.mViewImportantLine.setVisibility(View.VISIBLE);
						holder.tvImportant.setText(item.level_name);
					} else {
						setBg(false, convertView);
						holder.mViewImportantLine.setVisibility(View.GONE);
					}
				}
			}
			holder.mTextViewTime.setText(TimeUtils.formatTime(item.time));
			// Status 2 shows the remind mark and status 1 shows the done mark; drafts and all
			// other statuses hide it.
			if (item.status == 2 && !bDraft) {
				holder.mImageViewMark.setVisibility(View.VISIBLE);
				holder.mImageViewMark.setImageResource(com.garbenor.waiqing_xunfang.R.drawable.case_remind_mark);
			} else if (item.status == 1  && !bDraft) {
				holder.mImageViewMark.setVisibility(View.VISIBLE);
				holder.mImageViewMark.setImageResource(com.garbenor.waiqing_xunfang.R.drawable.case_done_mark);
			} else {
				holder.mImageViewMark.setVisibility(View.GONE);
			}
			WUtils.setTextEmptyGone(holder.mTextViewContent, item.content,
					holder.mTextViewContent);

			// Builds the summary line for published items. For example, level "High", type "Theft"
			// and a follow entry give "[High，Theft] " followed by the follow-times text; with only
			// a type it is "[Theft] ". Drafts leave it empty.
			StringBuilder sb = new StringBuilder();
			if (!bDraft) {
				if (!TextUtils.isEmpty(item.level_name)) {
					sb.append("[").append(item.level_name);
				}
				if (!TextUtils.isEmpty(item.type_name)) {
					if (sb.length() > 0) {
						sb.append("，");
					} else {
						sb.append("[");
					}
					sb.append(item.type_name);
				}

				if (sb.length() > 0) {
					sb.append("] ");
				}
				if (item.isFollow()) {
					sb.append(WUtils.getString(
							com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow_times, item.follow_times));
				}
			}
			WUtils.setTextEmptyGone(holder.tvJQtype, sb, holder.tvJQtype);
			// An empty summary ends INVISIBLE rather than GONE, so the row keeps the space this
			// view takes up.
			if (TextUtils.isEmpty(sb)) {
				holder.tvJQtype.setVisibility(View.INVISIBLE);
			}

			// The voice plugin is looked up on the activity on the first bind and kept for later
			// binds.
			if (mPlayVoicePlug == null) {
				mPlayVoicePlug = WUtils.getSinglePlugin(mActivity,
						SimplePlayVoiceActivityPlugin.class);
			}
			WUtils.updateHttpVoiceUI(mPlayVoicePlug, holder.mViewVoice,
					item.voice);
			// List entries and follow entries show up to three photos; drafts and the detail
			// header show up to nine. updateListPhoto applies this limit only when it first
			// creates the photo adapter for a view.
			if ((!mIsDetail && !bDraft) || mIsFollow) {
				updateListPhoto(holder.mListViewPhotos, item.pics, 3);
			} else {
				updateListPhoto(holder.mListViewPhotos, item.pics, 9);
			}
			holder.mViewRelatedEvents.setVisibility(View.GONE);
			// Location is shown only for drafts and for the detail header. Its navigation view
			// carries the item so onClick can open the map.
			if (!(mIsDetail && !mIsFollow) && !bDraft) {
				holder.mViewLocation.setVisibility(View.GONE);
			} else {
				WUtils.setTextEmptyGone(holder.mTextViewLocatin, item.location,
						holder.mViewLocation);
				holder.mViewNavigation.setTag(item);
				holder.mViewNavigation.setOnClickListener(this);
			}

			holder.mViewRen.setVisibility(View.GONE);

			// Cleared on every bind because a recycled row may still hold the previous item's
			// detail rows. addTextView skips any field whose value is empty.
			holder.viewDetail.removeAllViews();
			if (mIsDetail && !mIsFollow) {
				holder.viewDetail.setVisibility(View.VISIBLE);
				if (item.isFollow()) {
					addTextView(
							holder.viewDetail,
							WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_jingdu),
							WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_follow_times,
									item.follow_times));
				}
				addTextView(holder.viewDetail,
						WUtils.getString(R.string.type), item.type_name);
				addTextView(holder.viewDetail,
						WUtils.getString(com.garbenor.waiqing_core.R.string.level), item.level_name);
				addTextView(holder.viewDetail,
						WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_son), item.code);
				if (!WUtils.isCollectionEmpty(item.join_user)) {
					StringBuilder builder = new StringBuilder();
					// Joins participant names with "、", e.g. two users A and B give "A、B".
					for (IdAndName user : item.join_user) {
						if (builder.length() > 0) {
							builder.append("、");
						}
						builder.append(user.getName());
					}
					addTextView(holder.viewDetail,
							WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_join), builder.toString());
				}
			} else {
				holder.viewDetail.setVisibility(View.GONE);
			}

			if (bDraft || ((mIsDetail && !mIsFollow))) {// 草稿没有跟进和更多
				// Follow entries show the control bar but hide the more button. List entries show
				// it and tag it with the item for onClick.
				holder.viewControl.setVisibility(View.GONE);
			} else {
				holder.viewControl.setVisibility(View.VISIBLE);
				if (mIsFollow) {
					holder.mViewMore.setVisibility(View.GONE);
				} else {
					holder.mViewMore.setVisibility(View.VISIBLE);
					holder.mViewMore.setOnClickListener(this);
					holder.mViewMore.setTag(item);
				}
			}

			if (bDraft || mIsDetail) {// 无赞无评论
				holder.mViewComment.setVisibility(View.GONE);
				holder.viewLike.setVisibility(View.GONE);
			} else {
				// Assumes like_list and comm_list are non-null on published items.
				if (item.like_list.size() > 0) {
					holder.viewLike.setVisibility(View.VISIBLE);
					holder.tvUser.setText(item.getLikeUsersName());
				} else {
					holder.viewLike.setVisibility(View.GONE);
				}
				// Comments are rebuilt from scratch on each bind, so a recycled row never keeps
				// another item's comments.
				holder.mViewComment.removeAllViews();
				for (Comment c : item.comm_list) {
					View v = SystemUtils.inflate(parent.getContext(),
							com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_list_comment);
					TextView tvVoice = (TextView) v.findViewById(R.id.tvVoice);
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							c.name).append(":  ");
					StyleSpan styleSpan = new StyleSpan(
							android.graphics.Typeface.BOLD); // 加粗
					// The bold span covers only "name:  ". SPAN_EXCLUSIVE_EXCLUSIVE does not
					// extend the span to text added at its end, so the content appended next stays
					// in normal weight.
					ssb.setSpan(styleSpan, 0, ssb.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (!TextUtils.isEmpty(c.content)) {
						ssb.append(c.content);
					}
					tvVoice.setText(ssb);
					if (c.voice != null && !TextUtils.isEmpty(c.voice.url)) {
						mTextImageSpanPlayVoicePlugin.updateUIHttpPath(tvVoice, c.voice.url, c.voice.time);
					}
					holder.mViewComment.addView(v);
				}
				// Adds a "look all" link when the server count is larger than the loaded list;
				// e.g. comm_num 5 with 3 loaded comments adds the link. onClick opens the detail
				// screen on the reply tab.
				if (item.comm_num > item.comm_list.size()) {
					TextView tv = new TextView(parent.getContext());
					tv.setId(R.id.viewLoadMore);
					SystemUtils.setTextColorResId(tv, R.color.blue);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					tv.setPadding(WUtils.dipToPixel(5), WUtils.dipToPixel(7),
							WUtils.dipToPixel(8), WUtils.dipToPixel(5));
					tv.setText(com.garbenor.waiqing_xunfang.R.string.xunfang_look_all);
					tv.setOnClickListener(this);
					tv.setTag(item);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp.gravity = Gravity.RIGHT;
					holder.mViewComment.addView(tv, lp);
				}

				// A child count above zero means at least one comment or the link was added. In
				// that case a divider with an 8dp top margin closes the block.
				if (holder.mViewComment.getChildCount() > 0) {
					View viewLine = SystemUtils.inflate(parent.getContext(),
							R.layout.gen_list_line);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					lp.topMargin = WUtils.dipToPixel(8);
					holder.mViewComment.addView(viewLine, lp);
					holder.mViewComment.setVisibility(View.VISIBLE);
				} else {
					holder.mViewComment.setVisibility(View.GONE);
				}

			}
			// Chooses the connector views from the two visibilities. Likes with comments show the
			// short line and the arrow; likes alone show the long line and the arrow; comments
			// alone show only the arrow; neither hides all three.
			boolean commentVisible = (holder.mViewComment.getVisibility() == View.VISIBLE);
			boolean likeVisible = (holder.viewLike.getVisibility() == View.VISIBLE);
			if (likeVisible && commentVisible) {
				holder.lline.setVisibility(View.GONE);
				holder.sline.setVisibility(View.VISIBLE);
				holder.ivReplyArrow.setVisibility(View.VISIBLE);
			} else if (likeVisible && !commentVisible) {
				holder.lline.setVisibility(View.VISIBLE);
				holder.sline.setVisibility(View.GONE);
				holder.ivReplyArrow.setVisibility(View.VISIBLE);

			} else if (!likeVisible && !commentVisible) {
				holder.lline.setVisibility(View.GONE);
				holder.sline.setVisibility(View.GONE);
				holder.ivReplyArrow.setVisibility(View.GONE);
			} else if (!likeVisible && commentVisible) {
				holder.lline.setVisibility(View.GONE);
				holder.sline.setVisibility(View.GONE);
				holder.ivReplyArrow.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Adds a "name:" and value row to v only when content is non-empty, and returns the row or
	 * null. A null name is shown as "null:" because of String.valueOf.
	 */
	protected View addTextView(LinearLayout v, String name, String content) {
		View view = null;
		if (!TextUtils.isEmpty(content)) {
			view = WUtils
					.inflate(mActivity, com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_adapter_info, null);
			TextView tvname = ((TextView) view.findViewById(com.garbenor.waiqing_xunfang.R.id.tvname));
			TextView tvcontent = ((TextView) view.findViewById(com.garbenor.waiqing_xunfang.R.id.tvcontent));
			tvname.setText(new StringBuilder(String.valueOf(name)).append(":").toString());
			tvcontent.setText(content);
			v.addView(view);
		}
		return view;
	}

	/**
	 * Each clickable view was tagged with its JingQing during getView, so the handler gets the
	 * item from the view's tag.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == com.garbenor.waiqing_xunfang.R.id.tvNavigation) {
			JingQing item = (JingQing) v.getTag();

			// The map screen's title is the record label followed by the location label; the
			// marker uses the item's lat, lng and location text.
			SimpleFunLocationActivity.SimpleLocationShow ls = new SimpleFunLocationActivity.SimpleLocationShow();
			ls.setTitleName(
					new StringBuilder(
							String.valueOf(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq)))
							.append(WUtils.getString(com.garbenor.library.R.string.location))
							.toString())
					.setPopupName(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_upload))
					.setMarkerName(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq))
					.setLat(item.lat).setLng(item.lng).setLocation(item.location);

			SystemUtils.launchActivity(mActivity,
					SimpleFunLocationActivity.class,
					WUtils.buildDetailBundle(ls));
		} else if (v.getId() == R.id.viewLoadMore) {
			JingQing item = (JingQing) v.getTag();
			Bundle bundle = WUtils.buildDetailBundle(item);
			bundle.putString(JingQingDetailActivity.Extra_TabId,
					JingQingDetailActivity.TabIdReply);
			SystemUtils.launchActivity(mActivity, JingQingDetailActivity.class,
					bundle);
		} else if (v.getId() == com.garbenor.waiqing_xunfang.R.id.imMore) {
		    JingQing item = (JingQing) v.getTag();
            // With no more-plugin registered, a tap on the more button does nothing.
            if (moreView != null) {
        		moreView.showView(v, item);
            }
		}
	}

	/**
	 * Static so other lists can reuse it. The capped photo adapter is cached on the view under the
	 * lvPhotos key, so the grid wrapper (3 columns, 10dp spacing) is built once per view and later
	 * calls only swap the data. Null or empty pics hide the view.
	 */
	public static void updateListPhoto(LinearListView ll, List<String> pics,
			int number) {
		if (pics != null && pics.size() > 0) {
			ll.setVisibility(View.VISIBLE);
			MaxNumTipPhotoAdapter adapter = (MaxNumTipPhotoAdapter) ll
					.getTag(R.id.lvPhotos);
			if (adapter == null) {
				adapter = new MaxNumTipPhotoAdapter(number);
				GridAdapterWrapper gaw = new ExGridAdapterWrapper(adapter, 3)
						.setHorizontalSpace(WUtils.dipToPixel(10))
						.setVerticalSpace(WUtils.dipToPixel(10))
						.setPadding(WUtils.dipToPixel(1))
						.setOnGridItemClickListener(
								new ListPhotoGridItemClickListener());
				ll.setAdapter(gaw);
				ll.setTag(R.id.lvPhotos, adapter);
			}
			adapter.replaceAll(pics);
			// The full picture list is also stored as the view's plain tag, next to the keyed
			// adapter tag.
			ll.setTag(pics);
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Limits the grid to maxNumber cells. When there are more pictures, the first cell shows the
	 * total count; e.g. 12 pictures with a maximum of 9 show nine cells, and the first one carries
	 * the count text for 12.
	 */
	private static class MaxNumTipPhotoAdapter extends SetBaseAdapter<String> {

		private int maxNumber;

		public MaxNumTipPhotoAdapter(int max) {
			maxNumber = max;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						com.garbenor.waiqing_xunfang.R.layout.xunfang_jq_photo);
			}
			ImageView iv = (ImageView) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.imPhoto);
			TextView tv = (TextView) convertView.findViewById(com.garbenor.waiqing_xunfang.R.id.tvNum);
			String pic = (String) getItem(position);
			WQApplication.setThumbBitmap(iv, pic, R.drawable.default_add_photo);
			tv.setVisibility(View.GONE);
			// super.getCount returns the real number of pictures, while this class's getCount
			// returns the capped number.
			if (isBeyondMax() && position == 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(WUtils.getString(com.garbenor.waiqing_xunfang.R.string.xunfang_jq_photonumber,
						super.getCount()));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			int count = super.getCount();
			if (count > maxNumber) {
				count = maxNumber;
			}
			return count;
		}

		private boolean isBeyondMax() {
			return super.getCount() > maxNumber;
		}

	}

	/**
	 * Turns off the enabled state of each grid cell after the base wrapper builds or reuses it.
	 */
	private static class ExGridAdapterWrapper extends GridAdapterWrapper{

		public ExGridAdapterWrapper(ListAdapter wrapped, int columnNum) {
			super(wrapped, columnNum);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =  super.getView(position, convertView, parent);
			view.setEnabled(false);
			return view;
		}
	}

	/**
	 * Fields are filled by FinalActivity.initInjectedView from their ViewInject ids when a card is
	 * inflated. The ids come from several R classes, so each view must exist in the card layout.
	 */
	private static class ViewHolder {

		@ViewInject(id = R.id.ivAvatar)
		ImageView mImageViewAvatar;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvName)
		TextView mTextViewName;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvTime)
		TextView mTextViewTime;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvFollow)
		TextView mTextViewFollow;

		@ViewInject(id = R.id.tvContent)
		TextView mTextViewContent;

		@ViewInject(id = R.id.tvLocation)
		TextView mTextViewLocatin;

		@ViewInject(id = R.id.lvPhotos)
		LinearListView mListViewPhotos;

		// 草稿时显示
		@ViewInject(id = R.id.tvDelete)
		TextView mTextViewDelete;

		// 草稿时显示
		@ViewInject(id = com.garbenor.waiqing_core.R.id.tvEdit)
		TextView mTextViewEdit;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewDetail)
		LinearLayout viewDetail;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewControl)
		View viewControl;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.imMore)
		View mViewMore;

		@ViewInject(id = com.garbenor.waiqing_core.R.id.viewComment)
		LinearLayout mViewComment;

		@ViewInject(id = R.id.viewVoice)
		View mViewVoice;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewRen)
		View mViewRen;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewLocation)
		View mViewLocation;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewLike)
		View viewLike;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.lline)
		View lline;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.sline)
		View sline;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.ivReplyArrow)
		View ivReplyArrow;

		@ViewInject(id = R.id.tvUser)
		TextView tvUser;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.layoutRelativeNews)
		View mViewRelatedEvents;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvNavigation)
		View mViewNavigation;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.viewImportantLine)
		View mViewImportantLine;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvImportant)
		TextView tvImportant;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.ivMark)
		ImageView mImageViewMark;

		@ViewInject(id = com.garbenor.waiqing_xunfang.R.id.tvJQtype)
		TextView tvJQtype;

	}
}
