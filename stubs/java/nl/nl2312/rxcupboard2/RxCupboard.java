package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;
import nl.qbusict.cupboard.CupboardFactory;

/** Stand-in for the RxCupboard library (not served by any registry here): Rx access to a Cupboard database. */
public final class RxCupboard {
    private RxCupboard() {
    }

    public static RxDatabase withDefault(SQLiteDatabase db) {
        return new RxDatabase(CupboardFactory.cupboard(), db);
    }
}
