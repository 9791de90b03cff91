/*
 * Binds three units to BuildingUnitListAdapter in a RecyclerView and reads each row's texts. The
 * first unit has a positive credit, the second a negative one, and the third has neither an
 * occupant name nor a credit. The tall h1600dp qualifier makes room for all three rows, so
 * findViewHolderForAdapterPosition finds each one.
 */
package com.lannedor.billpay.view.adapter.Manager_Adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.billpay.R;
import com.lannedor.billpay.data.db.BuildingUnits;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The building's units list: who lives there and whether the unit owes or is owed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class BuildingUnitListAdapterTest {

    @Test
    public void rowsShowTheOccupantAndTheCreditSideAndAUnitWithNoNameOrCreditShowsItUnknown() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The two drawables and the two trailing nulls are passed in the order the adapter takes
        // them; this test reads only texts.
        list.setAdapter(new BuildingUnitListAdapter(activity, Arrays.asList(
                unit("1", BuildingUnits.OccupantType.owner, "Sara", "150000"),
                unit("2", BuildingUnits.OccupantType.tenant, "Reza", "-20000"),
                unit("3", BuildingUnits.OccupantType.tenant, null, null)),
                R.drawable.list_white_background_manager, R.drawable.list_blue_background_manager, null, null));
        activity.setContentView(list);
        // Runs the pending layout so all rows are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The unit's title gets a leading space and the unit number in parentheses.
        assertEquals(" (واحد 1)", text(list, 0, R.id.title));
        assertEquals(" Sara", text(list, 0, R.id.title2));
        // A positive credit of 150000 gets the creditor label and is shown grouped as 150,000. A
        // negative one keeps its sign as -20,000 and gets the debtor label.
        assertEquals("بستانکار", text(list, 0, R.id.credit_status));
        assertEquals("150,000", text(list, 0, R.id.credit));
        assertEquals(" Reza", text(list, 1, R.id.title2));
        assertEquals("بدهکار", text(list, 1, R.id.credit_status));
        assertEquals("-20,000", text(list, 1, R.id.credit));
        // With no name the occupant shows as unknown in parentheses, and with no credit both
        // credit views are empty.
        assertEquals(" (نامشخص)", text(list, 2, R.id.title2));
        assertEquals("", text(list, 2, R.id.credit_status));
        assertEquals("", text(list, 2, R.id.credit));
    }

    /**
     * Puts an owner's name into ownerName and anyone else's into occupantName, so the adapter must
     * read the field that matches the unit's type.
     */
    private static BuildingUnits unit(String name, BuildingUnits.OccupantType type, String occupant, String credit) {
        BuildingUnits unit = new BuildingUnits();
        unit.name = name;
        unit.occupantType = type;
        if (type == BuildingUnits.OccupantType.owner)
            unit.ownerName = occupant;
        else
            unit.occupantName = occupant;
        unit.credit = credit;
        return unit;
    }

    private static String text(RecyclerView list, int position, int id) {
        // The holder is null for a row that was not laid out, and then this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }
}
