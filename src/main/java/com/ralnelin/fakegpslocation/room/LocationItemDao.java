package com.ralnelin.fakegpslocation.room;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.InvalidationTracker;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Single;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * The stored locations. The Rx methods wrap the plain queries below them.
 */
@Dao
public abstract class LocationItemDao {

  private final RoomDatabase database;

  public LocationItemDao(RoomDatabase database) {
    this.database = database;
  }

  /** Stores the item, replacing one with the same id, and returns its id. */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public abstract long insert(LocationItem item);

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public abstract void insertAll(LocationItem... items);

  @Delete
  public abstract void delete(LocationItem item);

  /** All items, the most recently used first. */
  @Query("SELECT * FROM locations ORDER BY lastUsed DESC")
  public abstract LiveData<List<LocationItem>> getAllLiveData();

  @Query("SELECT * FROM locations WHERE code = :code LIMIT 1")
  public abstract LocationItem loadByCode(String code);

  @Query("SELECT EXISTS(SELECT 1 FROM locations WHERE code = :code)")
  public abstract int countByCode(String code);

  /** The item with the code; fails with NoSuchElementException when none is stored. */
  public Single<LocationItem> findByCode(String code) {
    return Single.fromCallable(() -> {
      LocationItem item = loadByCode(code);
      if (item == null) throw new NoSuchElementException("No location with code " + code);
      return item;
    });
  }

  /** 1 when an item with the code is stored, else 0. */
  public Single<Integer> isItemExists(String code) {
    return Single.fromCallable(() -> countByCode(code));
  }

  /** The item with the code, and again each time the locations table changes. */
  public Flowable<LocationItem> getItemByCode(String code) {
    return Flowable.create(emitter -> {
      InvalidationTracker.Observer observer = new InvalidationTracker.Observer("locations") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          emitItem(emitter, code);
        }
      };
      database.getInvalidationTracker().addObserver(observer);
      emitter.setCancellable(() -> database.getInvalidationTracker().removeObserver(observer));
      emitItem(emitter, code);
    }, BackpressureStrategy.LATEST);
  }

  private void emitItem(FlowableEmitter<LocationItem> emitter, String code) {
    LocationItem item = loadByCode(code);
    if (item != null) emitter.onNext(item);
  }
}
