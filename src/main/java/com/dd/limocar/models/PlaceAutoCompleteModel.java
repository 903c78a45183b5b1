/*
 * Keeps place suggestions in a local table through DAOBase and reads back the used ones as a
 * recent-places list. A place is saved first, and then updateLastBit flags the newest row as used,
 * so that call must come after the save. getRecentPlaces selects the rows whose IS_USED is 1,
 * orders them by id, newest first, and drops repeats of a placeId.
 */
package com.dd.limocar.models;

import com.dd.limocar.database.DAOBase;
import com.dd.limocar.database.SqlQueries;
import com.orm.util.NamingHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A place suggestion. Saved places whose isUsed is 1 were used in a booking and are offered as
 * recent places.
 */
public class PlaceAutoCompleteModel extends DAOBase {
    public String placeId;
    public String primaryLocation;
    public String secondaryLocation;
    public int isUsed;

    public PlaceAutoCompleteModel() {
    }

    /**
     * toString is called on both texts, so passing a null primary or secondary location throws
     * here.
     */
    public PlaceAutoCompleteModel(String placeId, CharSequence primaryLocation, CharSequence secondaryLocation) {
        this.placeId = placeId;
        this.primaryLocation = primaryLocation.toString();
        this.secondaryLocation = secondaryLocation.toString();
    }

    @Override
    public String getTableName() {
        return NamingHelper.toSQLName(getClass());
    }

    /**
     * Marks the most recently saved place as used.
     */
    public void updateLastBit() {
        executeQuery(SqlQueries.getInstance().QueryUpdateLastBit(getTableName(), "IS_USED", 1));
    }

    /**
     * Used places, newest first, each place once.
     */
    public static List<PlaceAutoCompleteModel> getRecentPlaces() {
        List<PlaceAutoCompleteModel> used = findWithQuery(PlaceAutoCompleteModel.class,
                SqlQueries.getInstance().QueryGetWhere(new PlaceAutoCompleteModel().getTableName(), "IS_USED", 1));
        // Larger ids are treated as newer, so rows with ids 3, 7 and 5 come out in the order 7, 5,
        // 3.
        Collections.sort(used, (a, b) -> Long.compare(b.getId(), a.getId()));
        List<PlaceAutoCompleteModel> recent = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (PlaceAutoCompleteModel place : used) {
            // Set.add returns false for a placeId already seen, so only the newest row of each
            // place is kept; if rows 7 and 3 both hold place P, only row 7 stays.
            if (seen.add(place.placeId)) {
                recent.add(place);
            }
        }
        return recent;
    }
}
