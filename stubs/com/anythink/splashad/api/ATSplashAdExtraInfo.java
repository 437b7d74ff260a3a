// Stand-in for TopOn's splash dismiss info (see com.anythink.core.api.ATSDK); it carries nothing here.
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
