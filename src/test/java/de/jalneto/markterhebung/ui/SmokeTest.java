package de.jalneto.markterhebung.ui;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.arcade.ArcadeRepository;
import de.jalneto.markterhebung.R;
import de.jalneto.markterhebung.ui.activity.NavigationActivity;
import testsupport.Survey;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Before
    public void setUp() throws Exception {
        Survey.freshServer();
        Survey.loginDemo();
        Survey.placeDevice(52.52, 13.40);
    }

    @Test
    public void arcadesNearTheDeviceAreListed() {
        NavigationActivity activity = Survey.started(NavigationActivity.class);
        Survey.await(() -> ArcadeRepository.INSTANCE.getIxvemex().size() == 2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        Survey.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals("Spielothek am Alex", ArcadeRepository.INSTANCE.getIxvemex().get(0).getTitle());
    }
}
