/*
 * Defines the exercise catalogue table as SQL strings and applies them to a SQLite database it is
 * handed. onCreate builds the table at its current shape, seeds the strength, cardio and extra
 * exercise lists, then marks the barbell lifts. onUpgrade brings an older table forward by running
 * only the steps newer than the stored version, in ascending version order. Later steps depend on
 * earlier ones, so the order of both methods must be kept.
 */
package rentarel.gymbuddy.databases;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ExercisesDB {
	
	/**
	 * Column and table names are public so that queries elsewhere can use these constants instead
	 * of literal strings.
	 */
	public static final String TABLE_EXERCISES = "ExercisesTable";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_EXERCISE = "exercise";
	public static final String KEY_CHECKED = "checked";
	public static final String KEY_TYPE = "exercise_type";
	public static final String KEY_BARBELL_WEIGHT = "barbell";
	public static final String KEY_REST_TIME = "rest_time";
	public static final String KEY_EXERCISE_INFO = "exercise_info";
	public static final String KEY_WARMUP_SETS = "warmup_sets";
	public static final String KEY_WEIGHT_INC = "weight_increment";
	
	/**
	 * Creates the table with every column that the upgrade path adds one by one, so a new install
	 * needs no ALTER step. The table name is written out literally here and in the inserts, so it
	 * must stay equal to TABLE_EXERCISES. Defaults apply to any seeded row that does not set the
	 * column: checked 0, type 'weight&reps', barbell 45.0, rest time 0 and weight increment 0.0.
	 */
	private static final String CREATE_EXERCISE_TABLE = 
			"CREATE TABLE IF NOT EXISTS " + 
			"ExercisesTable" + 
			"(" +  KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			   + KEY_CATEGORY + " TEXT, " + KEY_EXERCISE + " TEXT, "
			   + KEY_CHECKED + " int default 0, " + KEY_TYPE + " TEXT default 'weight&reps', "
			   + KEY_BARBELL_WEIGHT + " REAL default 45.0, " + KEY_REST_TIME + " int default 0, " 
			   + KEY_EXERCISE_INFO + " TEXT, " + KEY_WARMUP_SETS + " TEXT, " + KEY_WEIGHT_INC + " REAL default 0.0" + ");";
	
	/**
	 * Seeds only category and exercise, so every row here takes the default type 'weight&reps'
	 * until UPDATE_BARBELL_TYPE changes the barbell lifts.
	 */
	private static final String INSERT_INTO_TABLE = 
			"INSERT INTO ExercisesTable" +
			" " + "('" + KEY_CATEGORY + "', '" + KEY_EXERCISE + "')" +
			" " + "VALUES" + " " + 
			"('Chest', 'Barbell Bench Press'), " +
			"('Chest', 'Dumbbell Bench Press'), " +
			"('Chest', 'Incline Barbell Bench Press'), " +
			"('Chest', 'Incline Dumbbell Bench Press')," +
			"('Chest', 'Decline Barbell Bench Press'), " +
			"('Chest', 'Decline Dumbbell Bench Press')," +
			"('Back', 'Deadlift'), " +
			"('Back', 'Barbell Row'), " +
			"('Back', 'Dumbbell Row'), " +
			"('Back', 'Lat Pulldown'), " +
			"('Shoulders', 'Barbell Overhead Press'), " +
			"('Shoulders', 'Dumbbell Overhead Press'), " +
			"('Shoulders', 'Rear Lateral Raise'), " +
			"('Shoulders', 'Lateral Raise'), " +
			"('Shoulders', 'Front Raise'), " +
			"('Biceps', 'Barbell Curl'), " +
			"('Biceps', 'Dumbbell Curl'), " +
			"('Biceps', 'Hammer Curl'), " +
			"('Triceps', 'Close Grip Barbell Bench Press'), " +
			"('Triceps', 'Skullcrusher'), " +
			"('Triceps', 'Cable Overhead Triceps Extension'), " +
			"('Triceps', 'Rope Push Down'), " +
			"('Legs', 'Barbell Squat'), " +
			"('Legs', 'Front Squat'), " +
			"('Legs', 'Leg Extension Machine'), " +
			"('Legs', 'Leg Curl Machine'), " +
			"('Legs', 'Dumbbell Lunge'), " +
			"('Legs', 'Barbell Lunge');";
	
	/**
	 * Unlike the other seed lists, this one sets the type column explicitly to 'distance&time', so
	 * the column must already exist when it runs.
	 */
	private static final String INSERT_CARDIO_EXERCISES = 
			"INSERT INTO ExercisesTable" +
			" " + "('" + KEY_CATEGORY + "', '" + KEY_EXERCISE + "', '" + KEY_TYPE + "')" +
			" " + "VALUES" + " " + 
			"('Cardio', 'Running', 'distance&time'), " +
			"('Cardio', 'Cycling', 'distance&time'), " +
			"('Cardio', 'Swimming', 'distance&time');";
	
	/**
	 * A second seed list, type left at its default; it is inserted by onCreate and by the version
	 * 6 upgrade step.
	 */
	private static final String ADD_NEW_EXERCISES =
			"INSERT INTO ExercisesTable" +
			" " + "('" + KEY_CATEGORY + "', '" + KEY_EXERCISE + "')" +
			" " + "VALUES" + " " +
			"('Abs','Air Bike'), " +
			"('Abs','Leg Raise'), " +
			"('Abs','Decline Crunch'), " +
			"('Abs','Hanging Leg Raise'), " +
			"('Abs','Oblique Crunches'), " +
			"('Abs','Crunches'), " +
			"('Abs','Plank'), " +
			"('Abs','Cable Crunch'), " +
			"('Abs','Ab Crunch Machine'), " +
			"('Abs','Dumbbell Side Bend'), " +
			"('Abs','Excercise Ball Crunch'), " +
			"('Abs','Reverse Crunch'), " +
			"('Abs','Torso Rotation'), " +
			"('Abs','Leg Pull In'), " +
			"('Back', 'Cable Seated Row'), " +
			"('Back', 'Pull Ups'), " +
			"('Back', 'Dumbbell One Arm Row'), " +
			"('Back', 'Hyperextensions'), " +
			"('Back', 'Dumbbell Bent Over Row'), " +
			"('Back', 'Close Grip Front Lat Pulldown'), " +
			"('Back', 'T Bar Row'), " +
			"('Back', 'Wide Grip Behind The neck'), " +
			"('Back', 'Cable V Bar Pull Down'), " +
			"('Back', 'Dumbbell Deadlift'), " +
			"('Chest', 'Machine Fly'), " +
			"('Chest', 'Dumbbell Fly'), " +
			"('Chest', 'Push Up'), " +
			"('Chest', 'Dumbbell Incline Fly'), " +
			"('Chest', 'Cable Cross Over'), " +
			"('Chest', 'Machine Bench Press'), " +
			"('Chest', 'Machine Incline Bench Press'), " +
			"('Chest', 'Smith Machine Bench Press'), " +
			"('Chest', 'Dumbbell Decline Fly'), " +
			"('Chest', 'Close Hand Push Up'), " +
			"('Chest', 'Dumbbell Straight Arm Pullover'), " +
			"('Chest', 'Cable Lower Chest Raise'), " +
			"('Chest', 'Smith Machine Incline Bench Press'), " +
			"('Chest', 'Cable Incline Fly'), " +
			"('Shoulders', 'Barbell Shoulder Press'), " +
			"('Shoulders', 'Barbell Shrug'), " +
			"('Shoulders', 'Dumbbell Shoulder Shrug'), " +
			"('Shoulders', 'Dumbbell Arnold Press'), " +
			"('Shoulders', 'Barbell Up Right Row'), " +
			"('Shoulders', 'Barbell Standing Military Press'), " +
			"('Shoulders', 'Machine Shoulder Press'), " +
			"('Shoulders', 'Dumbbell Standing Press'), " +
			"('Shoulders', 'Dumbbell Bent Over Delt Raise'), " +
			"('Shoulders', 'Smith Machine Shrug'), " +
			"('Biceps', 'Dumbbell Alternate Hammer Curl'), " +
			"('Biceps', 'Dumbbell Incline Curl'), " +
			"('Biceps', 'Dumbbell Alternate Curl'), " +
			"('Biceps', 'Dumbbell Alternate Incline Curl'), " +
			"('Biceps', 'Dumbbbell Concentration Curls'), " +
			"('Biceps', 'Barbbell Preacher Curls'), " +
			"('Biceps', 'Dumbbell One Arm Preacher Curls'), " +
			"('Biceps', 'Cable Close Grip Curl'), " +
			"('Biceps', 'Preacher Curl Mahine'), " +
			"('Biceps', 'Cable Standing Bicep Curl'), " +
			"('Biceps', 'EZ Bar Curl'), " +
			"('Biceps', 'Machine Curl'), " +
			"('Triceps', 'Dip'), " +
			"('Triceps', 'Barbell Triceps Extension'), " +
			"('Triceps', 'Dumbbell Standing Triceps Extension'), " +
			"('Triceps', 'Bench Dip'), " +
			"('Triceps', 'Dumbbell Tricep Kickback'), " +
			"('Triceps', 'Camble Rope Overhead Triceps Extension'), " +
			"('Triceps', 'Triceps Pushdown V Bar'), " +
			"('Triceps', 'Dumbbell Seated Triceps Press'), " +
			"('Legs', 'Lying Leg Curl Machine'), " +
			"('Legs', 'Leg Press Machine'), " +
			"('Legs', 'Seated Leg Curl'), " +
			"('Legs', 'Dumbbell Squat'), " +
			"('Legs', 'Smith Machine Squat'), " +
			"('Legs', 'Hack Squat'), " +
			"('Legs', 'Dumbbell Step Ups');";
								   
	
	/**
	 * Each ALTER adds one column with the same type and default as CREATE_EXERCISE_TABLE. SQLite
	 * rejects adding a column that already exists, so these run only on upgrade, never after a
	 * fresh create.
	 */
	private static final String ADD_BARBELL_WEIGHT_COLUMN =
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_BARBELL_WEIGHT + " REAL default 45.0;";
	
	private static final String ADD_REST_TIME_COLUMN =
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_REST_TIME + " int default 0;";
	
	private static final String ADD_EXERCISE_TYPE_COLUMN = 
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_TYPE + " TEXT default 'weight&reps';";
	
	/**
	 * Matches names exactly. For example, 'Barbell Squat' becomes 'barbell', while 'Barbell Shrug'
	 * from ADD_NEW_EXERCISES is not listed and keeps 'weight&reps'. A row whose name differs in
	 * any character is left unchanged.
	 */
	private static final String UPDATE_BARBELL_TYPE =
			"UPDATE " + TABLE_EXERCISES + " SET " + KEY_TYPE + " = 'barbell' " +
				"WHERE " + KEY_EXERCISE + " =  'Barbell Bench Press' " +
				"OR " + KEY_EXERCISE + " =  'Incline Barbell Bench Press' " +
				"OR " + KEY_EXERCISE + " =  'Decline Barbell Bench Press' " +
				"OR " + KEY_EXERCISE + " =  'Deadlift' " +
				"OR " + KEY_EXERCISE + " =  'Barbell Row' " +
				"OR " + KEY_EXERCISE + " =  'Close Grip Barbell Bench Press' " +
				"OR " + KEY_EXERCISE + " =  'Barbell Overhead Press' " +
				"OR " + KEY_EXERCISE + " =  'Barbell Curl' " +
				"OR " + KEY_EXERCISE + " =  'Barbell Squat' " +
				"OR " + KEY_EXERCISE + " =  'Front Squat';";

	private static final String ADD_DEFAULT_WEIGHT_INCREMENT_COLUMN =
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_WEIGHT_INC + " REAL default 0.0;";
	
	private static final String ADD_EXERCISE_INFO_COLUMN =
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_EXERCISE_INFO + " TEXT;";
	
	private static final String ADD_WARMUP_SETS_COLUMN =
			"ALTER TABLE " + TABLE_EXERCISES + " ADD COLUMN " + KEY_WARMUP_SETS + " TEXT;";
	
	/**
	 * Runs on a fresh database. The inserts must follow the create. The barbell update must come
	 * last, because it only changes rows that already exist.
	 */
	public static void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_EXERCISE_TABLE);
		db.execSQL(INSERT_INTO_TABLE);
		db.execSQL(INSERT_CARDIO_EXERCISES);
		db.execSQL(ADD_NEW_EXERCISES);
		db.execSQL(UPDATE_BARBELL_TYPE);
	}
	
	/**
	 * newVersion appears only in the log line. Each branch tests oldVersion alone, so an upgrade
	 * from version 1 runs all nine steps in turn.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i("ExercisesDB", "Updating from version " + oldVersion + " to " + newVersion);
		
		// Must run before the version 3 step, because the cardio insert writes exercise_type.
		if(oldVersion < 2) {
			db.execSQL(ADD_EXERCISE_TYPE_COLUMN);
		}
		// Rows are appended to the existing table, so seed rows are added again only if this step
		// runs more than once.
		if(oldVersion < 3) {
			db.execSQL(INSERT_CARDIO_EXERCISES);
		}
		if(oldVersion < 4) {
			db.execSQL(ADD_REST_TIME_COLUMN);
		}
		if(oldVersion < 5) {
			db.execSQL(ADD_BARBELL_WEIGHT_COLUMN);
		}
		if(oldVersion < 6) {
			db.execSQL(ADD_NEW_EXERCISES);
		}
		// Needs the type column from the version 2 step and the rows from the earlier inserts; on
		// an older install it runs after both.
		if(oldVersion < 7) {
			db.execSQL(UPDATE_BARBELL_TYPE);
		}
		if(oldVersion < 8) {
			db.execSQL(ADD_DEFAULT_WEIGHT_INCREMENT_COLUMN);
		}
		if(oldVersion < 9) {
			db.execSQL(ADD_EXERCISE_INFO_COLUMN);
		}
		// The last step. Its bound of 10 equals DATABASE_VERSION in ExercisesDBHelper, so a new
		// version needs a new block here.
		if(oldVersion < 10) {
			db.execSQL(ADD_WARMUP_SETS_COLUMN);
		}
	}
	
}
