/*
 * Lets the user share a red packet to one of two social platforms, and reports a successful share
 * back to the activity that opened it. The packet id and title come from the starting intent.
 * share opens a share board for the two platforms, and shareBoardlistener starts the share on the
 * chosen platform with umShareListener as its callback. Only a successful share sets a result
 * holding both values and closes the dialog; an error or cancel shows a toast and leaves the
 * dialog open.
 */
package com.talrero.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jiuchacha.jcc.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class RedPacketShareDialog extends Activity {

    String redpacketId;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packet_share_dialog);

        // Both values are passed back unchanged in the result, and are null if the caller did not
        // supply them.
        redpacketId=getIntent().getStringExtra("redpacketId");
        title=getIntent().getStringExtra("title");
    }

    public void close(View view){
        finish();
    }

    public void share(View view){
        new ShareAction(RedPacketShareDialog.this).setDisplayList( SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardlistener)
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the share API so it can complete the platform share and call
        // umShareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // The first display-list platform uses the packet title as both title and text; the
            // other uses a fixed title with the packet title as text.
            if (share_media==SHARE_MEDIA.WEIXIN_CIRCLE	){
                new ShareAction(RedPacketShareDialog.this).setPlatform(share_media)
                        .setCallback(umShareListener).withTitle(title)
                        .withText(title)
                        .withTargetUrl("http://www.share-host.example/share/20160618.html")
                        .withMedia(new UMImage(RedPacketShareDialog.this, R.drawable.logo))
                        .share();
            }else {
                new ShareAction(RedPacketShareDialog.this).setPlatform(share_media)
                        .setCallback(umShareListener).withTitle("示例应用之抢红包")
                        .withText(title)
                        .withTargetUrl("http://www.share-host.example/share/20160618.html")
                        .withMedia(new UMImage(RedPacketShareDialog.this, R.drawable.logo))
                        .share();
            }
        }
    };
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(RedPacketShareDialog.this, platform+" 分享成功啦", Toast.LENGTH_SHORT).show();
            Intent intent=new Intent();
            intent.putExtra("redpacketId",redpacketId);
            intent.putExtra("title",title);
            // Result code 0 is enough, because the caller only checks the request code and whether
            // the intent is non-null.
            setResult(0,intent);
            finish();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(RedPacketShareDialog.this,  platform+" 分享失败啦", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(RedPacketShareDialog.this,  platform+" 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };
}
