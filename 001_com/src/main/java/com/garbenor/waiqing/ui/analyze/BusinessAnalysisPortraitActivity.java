package com.garbenor.waiqing.ui.analyze;

/**
 * A chart page in full screen, portrait (set in the manifest).
 */
public class BusinessAnalysisPortraitActivity extends BusinessAnalysisLandScapeActivity{
}
