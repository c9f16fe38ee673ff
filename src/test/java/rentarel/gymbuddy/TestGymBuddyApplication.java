package rentarel.gymbuddy;

import java.lang.reflect.Field;

import rentarel.gymbuddy.application.GymBuddyApplication;
import rentarel.gymbuddy.objects.DataRestore;
import rentarel.gymbuddy.utilities.BodyFatDBUtils;
import rentarel.gymbuddy.utilities.BodyWeightDBUtils;
import rentarel.gymbuddy.utilities.CategoriesDBUtils;
import rentarel.gymbuddy.utilities.ExercisesDBUtils;
import rentarel.gymbuddy.utilities.InAppPurchasesUtils;
import rentarel.gymbuddy.utilities.PreferencesUtils;
import rentarel.gymbuddy.utilities.SetsDBUtils;
import rentarel.gymbuddy.utilities.WorkoutsDBUtils;

/**
 * The host's part of a fresh process (robolectric.properties names it): Robolectric builds a new
 * application for every test but keeps the classes loaded, so the app's classes that keep the
 * application context in a static field are pointed at the new one, as a new process would have it.
 */
public class TestGymBuddyApplication extends GymBuddyApplication {

    @Override
    public void onCreate() {
        // No Play services here: the Facebook SDK's bind to the advertising-id service fails, as it
        // does on a phone without them, instead of waiting forever on a pool thread.
        org.robolectric.Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            for (Class<?> type : new Class<?>[]{PreferencesUtils.class, BodyWeightDBUtils.class, InAppPurchasesUtils.class,
                    CategoriesDBUtils.class, BodyFatDBUtils.class, WorkoutsDBUtils.class, SetsDBUtils.class,
                    ExercisesDBUtils.class, DataRestore.class}) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == android.content.Context.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), getApplicationContext());
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
