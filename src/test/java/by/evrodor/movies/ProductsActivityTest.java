/*
 * Checks the products screen's list of products and prices, and its restore-code dialog, against
 * the test backend. setUp clears the static purchase flags and waits until all three products show
 * prices. restore drives the dialog, and shown polls the list until it reads exactly as expected.
 * The tests read the shared flags to see what a restore unlocked.
 */
package by.evrodor.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.movieclasses.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Host;
import host.backend.Backend;

/** The products screen and its restore code. */
@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {
    private ProductsActivity products;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Static flags persist across tests; clearing them makes every product show its price.
        Constants.CHROMECAST = false;
        Constants.DOWNLOADING = false;
        Constants.WITHOUT_ADS = false;
        products = Robolectric.buildActivity(ProductsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class)).setup().get();
        shown(List.of("Отключение рекламы", "2.00 €", "Скачивание фильмов", "3.00 €", "Трансляция на телевизор", "2.00 €"));
    }

    private void shown(List<String> texts) {
        RecyclerView list = products.findViewById(R.id.recyclerProducts);
        // The list's texts run in order: each product's name, then its price or purchased state.
        // The comparison is exact, so a partly updated list keeps the wait going.
        Host.idleUntil(() -> Host.texts(list).equals(texts), 10000);
    }

    /** Opens the restore dialog, types the code and presses its positive button. */
    private AlertDialog restore(String code) {
        // The 50 ms idle lets the dialog show before it is fetched as the latest dialog.
        products.findViewById(R.id.restore).performClick();
        Host.idleFor(50);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.item_added)).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void grantedCodeRestoresAndSetsTheFlags() {
        // The backend accepts GIFT7 for two products. The code typed in lower case still restores
        // them, only those two flags turn true, and the dialog closes.
        Backend.grantRestoreCode("GIFT7", "downloading", "ads");
        Dialog dialog = restore("gift7");
        shown(List.of("Отключение рекламы", "Куплено", "Скачивание фильмов", "Куплено", "Трансляция на телевизор", "2.00 €"));
        assertEquals("Покупки восстановлены", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertTrue(Constants.DOWNLOADING && Constants.WITHOUT_ADS);
        assertFalse(Constants.CHROMECAST);
    }

    @Test
    public void shortCodeSendsNothingAndUnknownCodeKeepsTheDialog() {
        // A three-letter code shows no toast within 500 ms and leaves the dialog open, so nothing
        // was sent. A four-letter code is sent, rejected, and the dialog stays open for another
        // try.
        Dialog dialog = restore("abc");
        Host.idleFor(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.item_added)).setText("nope");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Exactly one toast also shows that the first attempt produced none.
        Host.idleUntil(() -> ShadowToast.shownToastCount() == 1, 10000);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }
}
