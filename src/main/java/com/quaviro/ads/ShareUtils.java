/*
 * Opens the system share chooser, either with a text message promoting the app or with an image
 * file plus that same message. Both methods build an ACTION_SEND intent, read their strings
 * through the application context, wrap the intent in a chooser and start it from the given
 * context.
 */
package com.quaviro.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.quaviro.note.MyApplication;
import com.quaviro.note.util.AppInfo;
import com.qb.ad.sdk.R;

import java.io.File;

public class ShareUtils {
    public static void shareApp(Context context) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
        share_intent.setType("text/plain");//设置分享内容的类型
        // The share text is the share_content string formatted with the app name and a store link.
        share_intent.putExtra(Intent.EXTRA_TEXT, MyApplication.getAppContext().getString(R.string.share_content, AppInfo.getAppName(), " http://a.app.qq.com/o/simple.jsp?pkgname=com.quaviro.note"));//添加分享内容
        //创建分享的Dialog
        share_intent = Intent.createChooser(share_intent, MyApplication.getAppContext().getString(R.string.share));
        context.startActivity(share_intent);
    }

    public static void shareImage(Context context, String path) {
        Intent share_intent = new Intent();
        share_intent.setAction(Intent.ACTION_SEND);
        Uri imageUri;
        // From Android 7.0 a file URI handed to another app throws FileUriExposedException, so a
        // FileProvider content URI is used and read access is granted; the authority must match
        // the provider declared for this package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            share_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//赋予权限
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        } else {
            imageUri = Uri.fromFile(new File(path));
        }
        share_intent.putExtra(Intent.EXTRA_STREAM, imageUri);

        share_intent.setType("image/*");
        share_intent.putExtra(Intent.EXTRA_SUBJECT, MyApplication.getAppContext().getString(R.string.share_title));
        share_intent.putExtra(Intent.EXTRA_TEXT, MyApplication.getAppContext().getString(R.string.share_content, AppInfo.getAppName(), " http://a.app.qq.com/o/simple.jsp?pkgname=com.quaviro.note"));
        share_intent = Intent.createChooser(share_intent, MyApplication.getAppContext().getString(R.string.share));
        context.startActivity(share_intent);
    }
}
