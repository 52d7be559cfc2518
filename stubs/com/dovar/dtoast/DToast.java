// Stand-in for DToast (com.dovar.dtoast): a custom-view toast, shown through android.widget.Toast.
package com.dovar.dtoast;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dovar.dtoast.inner.IToast;

public class DToast {

    public static IToast make(Context context) {
        return new ViewToast(context);
    }

    private static class ViewToast implements IToast {
        private final Context context;
        private View view;
        private int durationMs = 2000;
        private int gravity = -1;
        private int xOffset;
        private int yOffset;

        ViewToast(Context context) {
            this.context = context;
        }

        @Override
        public IToast setView(View view) {
            this.view = view;
            return this;
        }

        /** Sets the text of the TextView with that id inside the view. */
        @Override
        public IToast setText(int id, String text) {
            TextView textView = view == null ? null : (TextView) view.findViewById(id);
            if (textView != null) textView.setText(text);
            return this;
        }

        @Override
        public IToast setDuration(int durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        @Override
        public IToast setGravity(int gravity, int xOffset, int yOffset) {
            this.gravity = gravity;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
            return this;
        }

        /** Toast knows two lengths: 3.5 s and more is the long one. */
        @Override
        public void show() {
            Toast toast = new Toast(context);
            toast.setView(view);
            // So 2000 ms and 3000 ms both show for the short time here, while DToast itself keeps
            // its view up for the milliseconds set.
            toast.setDuration(durationMs >= 3500 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }
}
