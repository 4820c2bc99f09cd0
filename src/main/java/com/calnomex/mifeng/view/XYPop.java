/*
 * Shows a full-screen agreement popup until the user accepts it and reports the outcome through
 * Callback. The constructor inflates the layout and builds the PopupWindow; show() then checks the
 * "xieyi" flag in SpUtils and either displays the popup after 500 ms or calls noShow() at once. OK
 * stores the flag and calls ok(), cancel calls cancel(), and both dismiss; the agreement text
 * opens XiyiActivity and keeps the popup open.
 */
package com.calnomex.mifeng.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calnomex.mifeng.R;
import com.calnomex.mifeng.XiyiActivity;
import com.calnomex.mifeng.utils.SpUtils;

public class XYPop {
    private final Activity context;
    private final Callback callback;
    private PopupWindow popupWindow;
    private View contentView;

    public XYPop(Activity context, Callback callback) {
        this.context = context;
        this.callback = callback;
        init();
    }

    private void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.pop, null);
        contentView.findViewById(R.id.bt_cancel).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.bt_ok).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_xieyi).setOnClickListener(onClickListener);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public void show() {
        if (!SpUtils.getBoolean(context, "xieyi")) {
            // new Handler() binds to the calling thread's Looper, so show() must run on a thread
            // that has one, normally the UI thread.
            new Handler().postDelayed(() -> popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0), 500);
        } else {
            callback.noShow();
        }

    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.bt_cancel) {
                callback.cancel();
                // Cancel leaves the flag unset, so the next show() displays the popup again.
                popupWindow.dismiss();

            } else if (id == R.id.bt_ok) {
                // The flag is saved before ok() runs, so a show() made from inside the callback
                // already skips the popup.
                SpUtils.saveBoolean(context, "xieyi", true);
                callback.ok();
                popupWindow.dismiss();
            } else if (id == R.id.tv_xieyi) {
                context.startActivity(new Intent(context, XiyiActivity.class));
            }
        }
    };

    public interface Callback {
        void noShow();

        void cancel();

        void ok();
    }
}
