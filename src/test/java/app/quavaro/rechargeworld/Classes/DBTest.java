/*
 * Runs DB.autoInsertUpdate on the application's own database: two writes for operatorId "7" and
 * one for "8" must leave a single, updated row for 7 and two rows in all.
 */
package app.quavaro.rechargeworld.Classes;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBTest {

    /** Login stores each operator of the reply keyed on operatorId: a second login updates the row. */
    @Test
    public void autoInsertUpdateInsertsANewOperatorAndUpdatesAKnownOne() {
        DB database = new DB(RuntimeEnvironment.getApplication());
        // sqlEscapeString quotes the id, giving operatorId = '7'; the third call writes the same
        // quoted form by hand.
        String where = DB.Table.Name.operatorId + " = " + DatabaseUtils.sqlEscapeString("7");

        database.autoInsertUpdate("operator", operator("7", "Old Name"), where, null);
        database.autoInsertUpdate("operator", operator("7", "New Name"), where, null);
        database.autoInsertUpdate("operator", operator("8", "Other"), DB.Table.Name.operatorId + " = '8'", null);

        Cursor cursor = database.findCursor("SELECT operatorName FROM operator WHERE operatorId = ?", new String[]{"7"});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("New Name", cursor.getString(0));
        // A null where counts every row; if the second write had inserted instead of updating,
        // this would be 3.
        assertEquals(2, database.getCount("operator", null));
    }

    private static HashMap<String, String> operator(String id, String name) {
        // Every row gets the same service name, so only the id and name differ between the calls.
        HashMap<String, String> map = new HashMap<>();
        map.put("operatorId", id);
        map.put("operatorName", name);
        map.put("serviceName", "PRE-PAID");
        return map;
    }
}
