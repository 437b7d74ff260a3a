// Stand-in for JShare's WeChatHandleActivity (not served by any registry): the activity WeChat's answers open.
package cn.jiguang.share.wechat;

import android.app.Activity;

public class WeChatHandleActivity extends Activity {
}
