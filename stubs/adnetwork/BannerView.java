/*
 * Stand-in for the ad network's banner, which is not part of this app: a plain grey bar with the
 * word "Ad".
 */
package adnetwork;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

	public BannerView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(0xFF212121);
		setBackgroundColor(0xFFE0E0E0);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
