package cl.torvitro.moteles;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import cl.torvitro.moteles.activity.SplashActivity;

public class SmokeTest extends AppTest {
    @Test
    public void splash() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle(3000);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT: " + next);
    }
}
