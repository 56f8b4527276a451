/*
 * Backs a SQLite database of five favourite tables (clubs, competitions, players, shortcuts,
 * teams) through Room, supplying schema creation, destruction, validation and change tracking.
 * Opening the database goes through createOpenHelper, whose RoomOpenHelper delegate creates tables
 * on first open, drops them on destructive migration and checks the live schema against the
 * expected one on each open. The same five table names appear in createAllTables, dropAllTables,
 * onValidateSchema, createInvalidationTracker and clearAllTables, so a table change must be
 * mirrored in every one of them. The DAO getters each lazily build one DAO bound to this database
 * instance and share it across threads.
 */
package com.velvenex.ecuador.entities.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete FootballDatabase whose abstract DAO getters and Room hooks are implemented here against
 * the five favourite_* tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FootballDatabase_Impl extends FootballDatabase {
  // Each DAO field starts null and is filled at most once by its getter; volatile makes the
  // unsynchronised first null check see a fully built DAO created by another thread.
  private volatile FavouriteClubDao _favouriteClubDao;

  private volatile FavouriteCompetitionDao _favouriteCompetitionDao;

  private volatile FavouritePlayerDao _favouritePlayerDao;

  private volatile FavouriteShortcutDao _favouriteShortcutDao;

  private volatile FavouriteTeamDao _favouriteTeamDao;

  // Wraps the schema callbacks in a RoomOpenHelper and asks the configured factory for the helper
  // that actually opens the file, so every open, create or migrate passes through the delegate
  // below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash passed after the delegate must stay identical to the one
    // stored in room_master_table by createAllTables, since RoomOpenHelper compares the stored
    // value with it when opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is a nullable INTEGER PRIMARY KEY, which in SQLite aliases the rowid, so inserting a
        // null id lets SQLite assign the next row id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_club` (`id` INTEGER, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `teams_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_competition` (`groupId` INTEGER, `group_name` TEXT NOT NULL, `phase_id` TEXT NOT NULL, `phase_name` TEXT NOT NULL, `competition_id` TEXT NOT NULL, `competition_name` TEXT NOT NULL, `season_id` TEXT NOT NULL, PRIMARY KEY(`groupId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_player` (`id` INTEGER, `name` TEXT NOT NULL, `class` TEXT NOT NULL, `image` TEXT NOT NULL, `nickname` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Same column layout as favourite_competition, including groupId as the key, yet kept as a
        // separate table with its own entity.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_shortcut` (`groupId` INTEGER, `group_name` TEXT NOT NULL, `phase_id` TEXT NOT NULL, `phase_name` TEXT NOT NULL, `competition_id` TEXT NOT NULL, `competition_name` TEXT NOT NULL, `season_id` TEXT NOT NULL, PRIMARY KEY(`groupId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_team` (`id` INTEGER, `name` TEXT NOT NULL, `image` TEXT NOT NULL, `competition_ids` TEXT NOT NULL, `competition_names` TEXT NOT NULL, `phase_ids` TEXT NOT NULL, `phase_names` TEXT NOT NULL, `group_ids` TEXT NOT NULL, `group_names` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Single-row table holding the identity hash; INSERT OR REPLACE on the fixed id keeps
        // exactly one row even if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e0e96f8cbe1ee45c7c59d07f69b3178')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity tables; room_master_table is left to be rewritten by
        // createAllTables afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `favourite_club`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_competition`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_player`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_shortcut`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_team`");
        // Lets registered RoomDatabase callbacks react after the data has been wiped by a
        // destructive migration.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only on first creation of the file, after the tables exist, forwarding to each
        // registered callback in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle and starts the invalidation tracker before user onOpen callbacks
        // run, so those callbacks can already query and observe tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before migrations run; none of the five tables
        // here are FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to restore after migrating, since no triggers or FTS tables are defined.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's expected shape with what TableInfo.read finds in the file, in the
      // order club, competition, player, shortcut, team, and returns at the first mismatch, so
      // only one differing table is reported.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFavouriteClub = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, type affinity, NOT NULL flag, primary-key position (1 for the
        // key, 0 otherwise), default value and origin; id has NOT NULL false to match the nullable
        // key in the CREATE statement.
        _columnsFavouriteClub.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteClub.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteClub.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteClub.put("teams_count", new TableInfo.Column("teams_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty foreign key and index sets mean a table that gains an index or constraint in the
        // file no longer equals the expected TableInfo.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteClub = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteClub = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteClub = new TableInfo("favourite_club", _columnsFavouriteClub, _foreignKeysFavouriteClub, _indicesFavouriteClub);
        final TableInfo _existingFavouriteClub = TableInfo.read(_db, "favourite_club");
        // A table missing from the file reads back with no columns, so it fails this equality
        // check as well.
        if (! _infoFavouriteClub.equals(_existingFavouriteClub)) {
          // The failure message names the table and entity class and prints both schemas, which
          // RoomOpenHelper surfaces when refusing to open.
          return new RoomOpenHelper.ValidationResult(false, "favourite_club(com.velvenex.ecuador.entities.room.FavouriteClub).\n"
                  + " Expected:\n" + _infoFavouriteClub + "\n"
                  + " Found:\n" + _existingFavouriteClub);
        }
        // Seven columns: groupId as the integer key plus six required text fields.
        final HashMap<String, TableInfo.Column> _columnsFavouriteCompetition = new HashMap<String, TableInfo.Column>(7);
        _columnsFavouriteCompetition.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("phase_id", new TableInfo.Column("phase_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("phase_name", new TableInfo.Column("phase_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("competition_id", new TableInfo.Column("competition_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("competition_name", new TableInfo.Column("competition_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteCompetition.put("season_id", new TableInfo.Column("season_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteCompetition = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteCompetition = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteCompetition = new TableInfo("favourite_competition", _columnsFavouriteCompetition, _foreignKeysFavouriteCompetition, _indicesFavouriteCompetition);
        final TableInfo _existingFavouriteCompetition = TableInfo.read(_db, "favourite_competition");
        if (! _infoFavouriteCompetition.equals(_existingFavouriteCompetition)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_competition(com.velvenex.ecuador.entities.room.FavouriteCompetition).\n"
                  + " Expected:\n" + _infoFavouriteCompetition + "\n"
                  + " Found:\n" + _existingFavouriteCompetition);
        }
        // The column literally named class is stored as required TEXT like the other fields.
        final HashMap<String, TableInfo.Column> _columnsFavouritePlayer = new HashMap<String, TableInfo.Column>(5);
        _columnsFavouritePlayer.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritePlayer.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritePlayer.put("class", new TableInfo.Column("class", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritePlayer.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouritePlayer.put("nickname", new TableInfo.Column("nickname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouritePlayer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouritePlayer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouritePlayer = new TableInfo("favourite_player", _columnsFavouritePlayer, _foreignKeysFavouritePlayer, _indicesFavouritePlayer);
        final TableInfo _existingFavouritePlayer = TableInfo.read(_db, "favourite_player");
        if (! _infoFavouritePlayer.equals(_existingFavouritePlayer)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_player(com.velvenex.ecuador.entities.room.FavouritePlayer).\n"
                  + " Expected:\n" + _infoFavouritePlayer + "\n"
                  + " Found:\n" + _existingFavouritePlayer);
        }
        final HashMap<String, TableInfo.Column> _columnsFavouriteShortcut = new HashMap<String, TableInfo.Column>(7);
        _columnsFavouriteShortcut.put("groupId", new TableInfo.Column("groupId", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("group_name", new TableInfo.Column("group_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("phase_id", new TableInfo.Column("phase_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("phase_name", new TableInfo.Column("phase_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("competition_id", new TableInfo.Column("competition_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("competition_name", new TableInfo.Column("competition_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteShortcut.put("season_id", new TableInfo.Column("season_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteShortcut = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteShortcut = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteShortcut = new TableInfo("favourite_shortcut", _columnsFavouriteShortcut, _foreignKeysFavouriteShortcut, _indicesFavouriteShortcut);
        final TableInfo _existingFavouriteShortcut = TableInfo.read(_db, "favourite_shortcut");
        if (! _infoFavouriteShortcut.equals(_existingFavouriteShortcut)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_shortcut(com.velvenex.ecuador.entities.room.FavouriteShortcut).\n"
                  + " Expected:\n" + _infoFavouriteShortcut + "\n"
                  + " Found:\n" + _existingFavouriteShortcut);
        }
        // competition_ids, phase_ids and the other list-like fields are single TEXT columns, so
        // any multi-value content is packed into one string per row by code outside this class.
        final HashMap<String, TableInfo.Column> _columnsFavouriteTeam = new HashMap<String, TableInfo.Column>(9);
        _columnsFavouriteTeam.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("competition_ids", new TableInfo.Column("competition_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("competition_names", new TableInfo.Column("competition_names", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("phase_ids", new TableInfo.Column("phase_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("phase_names", new TableInfo.Column("phase_names", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("group_ids", new TableInfo.Column("group_ids", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavouriteTeam.put("group_names", new TableInfo.Column("group_names", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteTeam = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteTeam = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteTeam = new TableInfo("favourite_team", _columnsFavouriteTeam, _foreignKeysFavouriteTeam, _indicesFavouriteTeam);
        final TableInfo _existingFavouriteTeam = TableInfo.read(_db, "favourite_team");
        if (! _infoFavouriteTeam.equals(_existingFavouriteTeam)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_team(com.velvenex.ecuador.entities.room.FavouriteTeam).\n"
                  + " Expected:\n" + _infoFavouriteTeam + "\n"
                  + " Found:\n" + _existingFavouriteTeam);
        }
        // Reached only when all five tables match, letting the open proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e0e96f8cbe1ee45c7c59d07f69b3178", "185e52472c6f019c3274e8dc38b822bc");
    // The name comes straight from the Room configuration and the callback is the RoomOpenHelper
    // built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty maps: there are no FTS shadow tables and no views depending on these tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the created tables exactly, because observers are notified by table
    // name when writes touch them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "favourite_club","favourite_competition","favourite_player","favourite_shortcut","favourite_team");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since deleting every row and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // All five deletes share one transaction, so a failure in any of them rolls back the rest and
    // no table is left half cleared.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `favourite_club`");
      _db.execSQL("DELETE FROM `favourite_competition`");
      _db.execSQL("DELETE FROM `favourite_player`");
      _db.execSQL("DELETE FROM `favourite_shortcut`");
      _db.execSQL("DELETE FROM `favourite_team`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not the deletes succeeded; without setTransactionSuccessful having been
      // reached, ending the transaction rolls it back.
      super.endTransaction();
      // A full WAL checkpoint moves the deleted state from the write-ahead log into the main file
      // before vacuuming; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so if the caller still holds an outer
      // transaction the file is left uncompacted instead of failing.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavouriteClubDao clubsDao() {
    // Fast path without locking once the DAO exists; the second null check under the lock stops
    // two threads from both creating one.
    if (_favouriteClubDao != null) {
      return _favouriteClubDao;
    } else {
      synchronized(this) {
        if(_favouriteClubDao == null) {
          _favouriteClubDao = new FavouriteClubDao_Impl(this);
        }
        return _favouriteClubDao;
      }
    }
  }

  @Override
  public FavouriteCompetitionDao competitionsDao() {
    // Same double-checked lazy creation as clubsDao, locking on this database instance.
    if (_favouriteCompetitionDao != null) {
      return _favouriteCompetitionDao;
    } else {
      synchronized(this) {
        if(_favouriteCompetitionDao == null) {
          _favouriteCompetitionDao = new FavouriteCompetitionDao_Impl(this);
        }
        return _favouriteCompetitionDao;
      }
    }
  }

  @Override
  public FavouritePlayerDao playersDao() {
    // Same lazy single-instance pattern; the DAO is bound to this database and reused for its
    // lifetime.
    if (_favouritePlayerDao != null) {
      return _favouritePlayerDao;
    } else {
      synchronized(this) {
        if(_favouritePlayerDao == null) {
          _favouritePlayerDao = new FavouritePlayerDao_Impl(this);
        }
        return _favouritePlayerDao;
      }
    }
  }

  @Override
  public FavouriteShortcutDao shortcutsDao() {
    // Same lazy single-instance pattern, guarded by the volatile shortcut DAO field.
    if (_favouriteShortcutDao != null) {
      return _favouriteShortcutDao;
    } else {
      synchronized(this) {
        if(_favouriteShortcutDao == null) {
          _favouriteShortcutDao = new FavouriteShortcutDao_Impl(this);
        }
        return _favouriteShortcutDao;
      }
    }
  }

  @Override
  public FavouriteTeamDao teamDao() {
    // Same lazy single-instance pattern; all five getters share the lock on this instance, so
    // creating one DAO briefly blocks creating another.
    if (_favouriteTeamDao != null) {
      return _favouriteTeamDao;
    } else {
      synchronized(this) {
        if(_favouriteTeamDao == null) {
          _favouriteTeamDao = new FavouriteTeamDao_Impl(this);
        }
        return _favouriteTeamDao;
      }
    }
  }
}
