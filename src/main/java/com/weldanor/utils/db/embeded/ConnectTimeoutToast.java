package com.weldanor.utils.db.embeded;

import android.content.Context;
import android.widget.Toast;

import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * A Runnable that shows the connection-timeout toast for the captured context.
 */
public final class ConnectTimeoutToast implements Runnable {
   public final Context context;

   public ConnectTimeoutToast(Context context) {
      this.context = context;
   }

   @Override
   public final void run() {
      // This must run on a thread with a Looper, normally the main thread.
      Toast.makeText(this.context, R.string.netConnectTimeout, Toast.LENGTH_SHORT).show();
   }
}
