// Stand-in for DToast (com.dovar.dtoast): the toast built by DToast.make.
package com.dovar.dtoast.inner;

import android.view.View;

public interface IToast {

    IToast setView(View view);

    IToast setText(int id, String text);

    IToast setDuration(int durationMs);

    IToast setGravity(int gravity, int xOffset, int yOffset);

    void show();
}
