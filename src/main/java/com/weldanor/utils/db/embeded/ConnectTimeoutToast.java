package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.widget.Toast;

import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * A Runnable that shows the connection-timeout toast for the captured context.
 */
public final class ConnectTimeoutToast implements Runnable {
   public final Context f$0;

   public ConnectTimeoutToast(Context context) {
      this.f$0 = context;
   }

   @Override
   public final void run() {
      // 0 is Toast.LENGTH_SHORT. This must run on a thread with a Looper, normally the main
      // thread.
      Toast.makeText(this.f$0, R.string.netConnectTimeout, 0).show();
   }
}
