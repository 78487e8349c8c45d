/*
 * Feeds a list view with one cell per coupon, using the fragment_couponcell layout. getView reuses
 * the row view it is given when there is one and redraws that row's background border in the
 * current platform's primary color. It then fills in the title, discount and expiry text. getItem
 * and getItemId return null and 0 for every position, so callers must read coupons from the list
 * they passed in.
 */
package de.vallador.app.website;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.vallador.app.R;
import de.vallador.app.dao.Coupon;
import de.vallador.app.platform.PlatformService;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.ui.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponAdapter extends BaseAdapter {
    private static final Logger log = Logger.get(CouponAdapter.class);
    private PlatformService platformService;
    private Context mContext;
    /**
     * The list is held by reference, so changes made to it show up after notifyDataSetChanged.
     */
    private final List<Coupon> coupons;

    public CouponAdapter(final Context context, final List<Coupon> coupons, PlatformService platformService) {
        mContext = context;
        this.coupons = coupons;
        this.platformService = platformService;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Coupon coupon = coupons.get(position);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // A new view is inflated only when no recycled one is given. Recycled views are fully
        // rebound below, so no stale text remains.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_couponcell, null);
        }

        // Border around the coupon list item
        GradientDrawable couponcell_container_shape = (GradientDrawable) convertView.findViewById(R.id.couponcell_container).getBackground();

        // The setStroke arguments are width, color, dash width and dash gap, which gives a 1dp
        // line in 5dp dashes with 3dp gaps. The background must be a GradientDrawable or the cast
        // above throws.
        couponcell_container_shape.setStroke(DisplayUtil.dpToPx(mContext, 1), platformService.getCurrentPlatform().getColors().getPrimary(), DisplayUtil.dpToPx(mContext, 5), DisplayUtil.dpToPx(mContext, 3) );

        // Three TextViews get the shortened headline, the locale discount string, and the expiry
        // date as two-digit day, month and year separated by dots inside the
        // offline_coupon_validTill text.
        String headline = coupon.getHeadline();
        String discount = coupon.getLocaleDiscountString();

        // getHeadline must not be null. A 20-character headline becomes its first 17 characters
        // plus one ellipsis, 18 in all; one of exactly 17 characters stays as it is.
        if (headline.length() > 17) {
            headline = headline.substring(0, 17) + "\u2026"; // add ellipsis character
        }

        ((TextView) convertView.findViewById(R.id.counponcell_title)).setText(headline);
        ((TextView) convertView.findViewById(R.id.couponcell_discount)).setText(discount);
        ((TextView) convertView.findViewById(R.id.counponcell_validTill)).setText(String.format(mContext.getString(R.string.offline_coupon_validTill), new SimpleDateFormat("dd.MM.yy").format(coupon.getExpiresAt())));

        return convertView;
    }
}
