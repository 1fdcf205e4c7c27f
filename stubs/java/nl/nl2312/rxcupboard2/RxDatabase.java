package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;
import io.reactivex.Observable;
import io.reactivex.Single;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.DatabaseCompartment;

/** Stand-in for the RxCupboard library (not served by any registry here): deferred Cupboard queries and deletes. */
public class RxDatabase {
    private final Cupboard cupboard;
    private final SQLiteDatabase db;

    RxDatabase(Cupboard cupboard, SQLiteDatabase db) {
        this.cupboard = cupboard;
        this.db = db;
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> clazz) {
        return cupboard.withDatabase(db).query(clazz);
    }

    /** Runs the query on subscribe and emits each row. */
    public <T> Observable<T> query(DatabaseCompartment.QueryBuilder<T> query) {
        return Observable.defer(() -> Observable.fromIterable(query.list()));
    }

    /** Deletes every row of the entity on subscribe and emits the count. */
    public Single<Integer> deleteAll(Class<?> clazz) {
        return Single.fromCallable(() -> cupboard.withDatabase(db).delete(clazz, (String) null));
    }
}
