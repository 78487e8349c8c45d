/*
 * Walks the four onboarding pages. For each page it checks the title, the text, the image and the
 * button label, then taps next. After the last page it expects the onboarding flag stored, the
 * website started at the default start page and the activity finishing.
 */
package de.vallador.app.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import de.vallador.app.R;
import de.vallador.app.preferences.LocalPrefs;
import de.vallador.app.website.WebsiteActivity;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets a freshly set-up
     * activity.
     */
    private final OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

    /**
     * titles, texts and images are indexed by page position, 0 to 3.
     */
    private final int[] titles = {R.string.onboarding_page_benefits_title, R.string.onboarding_page_list_title,
            R.string.onboarding_page_offers_title, R.string.onboarding_page_reminders_title};
    private final int[] texts = {R.string.onboarding_page_benefits_text, R.string.onboarding_page_list_text,
            R.string.onboarding_page_offers_text, R.string.onboarding_page_reminders_text};
    private final int[] images = {R.drawable.onboading_benefits, R.drawable.onboarding_list,
            R.drawable.onboarding_location, R.drawable.onboarding_reminders};

    private String shown(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fourPagesNextAdvancesAndTheLastOneOpensTheWebsite() {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());

        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the fragment shown for the current page.
            View shownPage = activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).requireView();
            assertEquals(activity.getString(titles[page]), ((TextView) shownPage.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(texts[page]), ((TextView) shownPage.findViewById(R.id.text)).getText().toString());
            // The image is checked by the resource id it was inflated from, not by its pixels.
            assertEquals(images[page], shadowOf(((ImageView) shownPage.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            // Only the last page (index 3) has its own button label; the first three say continue.
            assertEquals(activity.getString(page == 3 ? R.string.onboarding_page_reminders_button_text : R.string.onboarding_continue),
                    shown(R.id.buttonText));
            activity.findViewById(R.id.next).performClick();
            // Idling lets the page change and the fragment for the next page settle before the
            // next loop checks them.
            ShadowLooper.idleMainLooper();
        }

        // Tapping next on the last page stores the onboarding flag that StartActivity reads.
        assertTrue(new LocalPrefs(activity.getApplication()).getOnBoardingShown());
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebsiteActivity.class.getName(), website.getComponent().getClassName());
        assertEquals("https://default.live.example/", website.getStringExtra(WebsiteActivity.EXTRA_URL));
        assertTrue(activity.isFinishing());
    }
}
