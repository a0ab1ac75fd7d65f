package com.torverex.base.react.view.image;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.views.image.ReactImageManager;

/**
 * ReactImageManager Wrapper: registered after the stock manager, so JS images ("RCTImageView") get
 * this one.
 */
@ReactModule(name = ReactImageManager.REACT_CLASS)
public class ReactImageManagerWrapper extends ReactImageManager {
}
