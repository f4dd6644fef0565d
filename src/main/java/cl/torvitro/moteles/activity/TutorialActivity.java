/*
 * Shows a two-page walkthrough in a ViewPager linked to a circle indicator. The continue label is
 * hidden on the first page and shown on every other page. Tapping it opens AccountActivity and
 * closes the tutorial.
 */
package cl.torvitro.moteles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cl.torvitro.moteles.R;
import cl.torvitro.moteles.adapter.TutorialAdapter;
import cl.torvitro.moteles.aplication.MotelApplication;
import cl.torvitro.moteles.objeto.TutorialPage;
import cl.torvitro.moteles.util.BaseAbstractActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class TutorialActivity extends BaseAbstractActivity {
    private final String TAG = "TutorialActivity";
    ViewPager viewPager;
    CircleIndicator indicator;
    TextView textView_continue;

    private MotelApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = findViewById(R.id.viewpager_tutorial);
        indicator = findViewById(R.id.indicator_tutorial);
        textView_continue = findViewById(R.id.textView_tutorial_continue);

        app = (MotelApplication) getApplication();

        List<TutorialPage> pages = new ArrayList<>();
        // Page order matters: the page-change listener treats index 0 as the first page and hides
        // the continue label there.
        pages.add(new TutorialPage(getString(R.string.tutorial_title_1), getString(R.string.tutorial_subtitle_1), ContextCompat.getDrawable(this, R.drawable.picturewalkthrough1)));
        pages.add(new TutorialPage(getString(R.string.tutorial_title_2), getString(R.string.tutorial_subtitle_2), ContextCompat.getDrawable(this, R.drawable.picturewalkthrough2)));

        TutorialAdapter tutorialAdapter = new TutorialAdapter(this, pages);
        viewPager.setAdapter(tutorialAdapter);
        indicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // This runs only when the selected page changes, so how the label looks when the
                // screen first opens depends on the layout.
                if (i == 0) {
                    textView_continue.setVisibility(View.INVISIBLE);
                } else {
                    textView_continue.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        textView_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAccount();
            }
        });

    }

    private void toAccount() {
        Intent intent = new Intent(TutorialActivity.this, AccountActivity.class);
        startActivity(intent);
        // Finishing removes the tutorial from the back stack, so Back from AccountActivity does
        // not return here.
        finish();
    }
}
