/*
 * Checks that Robolectric starts the app through PracticePartnerApplication and that the first
 * purchase query, begun in onCreate, has already given SKU details to every piece with a product
 * id.
 */
package org.ixvatec.violinpracticepartner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.ixvatec.violinpracticepartner.d.Piece;
import org.ixvatec.violinpracticepartner.i.PieceRepository;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void hostStartsAppAndFirstPurchaseQueryReachesCatalogue() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PracticePartnerApplication);
        assertSame(RuntimeEnvironment.getApplication(), PracticePartnerApplication.appContext);
        assertEquals("org.ixvatec.cellopracticepartner", AppInfo.appId);
        int priced = 0;
        for (Piece piece : PieceRepository.getInstance().getAllPieces()) {
            // Only the five pieces with a product id are priced, and each one's SKU must equal its
            // product id.
            if (piece.getProductId() != null) {
                assertEquals(piece.getProductId(), piece.getSkuDetails().getSku());
                priced++;
            }
        }
        assertEquals(5, priced);
    }
}
