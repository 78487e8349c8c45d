package de.vallador.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.dao.Coupon;
import de.vallador.app.event.ApplicationLocaleChangedEvent;
import de.vallador.app.platform.Platform;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.user.UserContextService;
import de.vallador.app.website.CouponAdapter;
import de.vallador.app.website.WebsiteActivity;
import de.ralsalia.android.common.Intents;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.util.ConnectivityUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Activity that gets shown if no or not the correct website could be opened.
 * 
 * Shows the coupon gridview if a user context is available.
 * Features a "Retry connectivity" button. Opens the provided {@link #EXTRA_TRYAGAIN_URL}
 * or, if no valid extra was given, the platform's start page in the {@link WebsiteActivity}.
 */
public class OfflineModeActivity extends BaseActivity {
    private static final Logger log = Logger.get(OfflineModeActivity.class);
    
    /**
     * Intent extra key for the retry URL. onCreate reads it, and a missing, null or malformed
     * value falls back to the platform start page.
     */
    public static String EXTRA_TRYAGAIN_URL = "tryagain-url";

    @Inject PlatformService platformService;
    @Inject UserContextService userContextService;
    @Inject CouponService couponService;
    @Inject EventBus eventBus;

    private String tryAgainUrl;
    /**
     * Stays null when there is no user context. It is then never read, because the click listener
     * is only set in the else branch.
     */
    private List<Coupon> availableCoupons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_offline);
        // Registered while it exists, so a locale change recreates it even from the back stack.
        eventBus.register(this);

        Platform platform = platformService.getCurrentPlatform();
        TextView mTitleTextView = ButterKnife.findById(this, R.id.offline_actionBar_title);
        mTitleTextView.setText(platform.getName());

        findViewById(R.id.offline_actionBar).setBackgroundColor(platform.getColors().getPrimary());
        ((TextView)findViewById(R.id.offline_couponHeadline)).setTextColor(platform.getColors().getHeadline());
        mTitleTextView.setTextColor(platform.getColors().getHeader());

        ((TextView) findViewById(R.id.offline_actionBar_subtitle)).setTextColor(platform.getColors().getHeader());


        if (userContextService.getCurrentUserContext() == null) {
            //If no userContext is available, no coupon can be displayed
            findViewById(R.id.offline_couponGridView).setVisibility(View.GONE);
        } else {
            availableCoupons = couponService.getAvailableHTMLCoupons();
            // Sorts the service's list in place. The adapter and the click handler share this same
            // list, so grid positions map to these indices.
            Collections.sort(availableCoupons);
            // Two columns, so the row count rounds up. For example, 5 coupons give 5 / 2.0 = 2.5,
            // so 3 rows. An empty list gives 0 rows.
            int rows = (int) Math.ceil(availableCoupons.size() / 2d); //rows needed
            // The grid's total height is one coupon height per row. With 3 rows and a 120 px
            // dimension, that is 360 px.
            int heightPx = (int) Math.ceil(getResources().getDimensionPixelSize(R.dimen.offline_coupon_height) * rows);

            GridView couponGV = (GridView) findViewById(R.id.offline_couponGridView);
            couponGV.setNumColumns(2);
            couponGV.setAdapter(new CouponAdapter(this, availableCoupons, platformService));

            ViewGroup.LayoutParams params = couponGV.getLayoutParams();
            // The grid is tall enough for every row, so none is cut off by its own sizing. The
            // params object is changed directly and is not reassigned.
            params.height = heightPx;
            couponGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position indexes the sorted list given to the adapter. A coupon with a
                    // null id would fail on unboxing here.
                    Intents.create(OfflineModeActivity.this, CouponDetailActivity.class)
                            .withExtra(CouponDetailActivity.EXTRA_COUPON_ID, availableCoupons.get(position).getId().longValue())
                            .startActivity();
                }
            });
        }

        //Default: start page of platform
        tryAgainUrl = platformService.getCurrentPlatform().getBaseURI() + "/";
        if (getIntent().hasExtra(EXTRA_TRYAGAIN_URL)) {
            String extraUrl = getIntent().getStringExtra(EXTRA_TRYAGAIN_URL);
            try {
                //used to check whether the provided url is valid
                new URL(extraUrl);
                tryAgainUrl = extraUrl;
            } catch (NullPointerException | MalformedURLException e) {
                log.error("Cannot use intent extra URL (" + extraUrl + ") as retry url: invalid", e);
            }
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    public void onRetryConnection(final View retryBT) {
        // Blocks repeated taps while a check is running. After a successful start this screen
        // closes, as the website closed when it led here.
        retryBT.setEnabled(false);
        if (ConnectivityUtil.hasInternetConnection(this)) {
            WebsiteActivity
                    .newIntent(this, tryAgainUrl, false)
                    .startActivity();
            finish();

        } else {
            Toast.makeText(this, getString(R.string.offline_retryFailed), Toast.LENGTH_LONG).show();
            // The button is re-enabled after 2000 ms, and only when the retry failed. The handler
            // uses the UI thread's looper, because clicks arrive there.
            new Handler().postDelayed(() -> retryBT.setEnabled(true), 2000);
        }
    }

    @Override
    protected void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    @SuppressWarnings({"WeakerAccess", "unused"})
    public void onLocaleChanged(ApplicationLocaleChangedEvent evt) {
        // Rebuilds the activity so that texts and colours load again under the new locale.
        recreate();
    }
}
