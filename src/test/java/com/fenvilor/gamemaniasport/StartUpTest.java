package com.fenvilor.gamemaniasport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends TestSupport {

    @Test
    public void launchOpensTheGameOfVersionXml() {
        grantStartPermissions();
        StartUpActivity startUp = startUp();
        waitFor(() -> shadowOf(startUp).peekNextStartedActivity() != null);
        Intent web = shadowOf(startUp).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity game = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        String url = shadowOf(game.webView).getLastLoadedUrl();
        assertTrue(url, url.matches(server.getUrl() + "game.html\\?v=\\d+&isweb=false"));
    }
}
