/*
 * Reuses its parent screen unchanged except for which operators it lists and the heading it shows.
 */
package app.quavaro.rechargeworld.fragment.Retailer;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.quavaro.rechargeworld.Classes.DB;

/**
 * Gas bill payment screen: water's screen (layout fragment_gas, OperatorRecharge) for the GAS
 * operators, under the heading "Gas Bill".
 */
public class gasbill extends water {

    @Override
    Cursor operatorCursor() {
        // The service name is a bound parameter, so only operators whose serviceName column equals
        // GAS exactly are returned.
        String query = "SELECT * FROM operator WHERE " + DB.Table.Name.serviceName.toString() + " = ?";
        return db.findCursor(query, new String[]{"GAS"});
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super returns, so this heading replaces any heading set while the parent
        // builds its view.
        dashboard.heading.setText("Gas Bill");
        return view;
    }
}
