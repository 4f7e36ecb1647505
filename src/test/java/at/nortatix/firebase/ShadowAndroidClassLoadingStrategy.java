package at.nortatix.firebase;

import net.bytebuddy.android.AndroidClassLoadingStrategy;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;

/**
 * The JVM stands in for Android's runtime here: ART loads the generated class from a dex file through
 * DexClassLoader, which a JVM cannot run, so the class bytes Byte Buddy made are defined directly instead.
 */
@Implements(value = AndroidClassLoadingStrategy.class, isInAndroidSdk = false)
public class ShadowAndroidClassLoadingStrategy {

    @Implementation
    public Map<TypeDescription, Class<?>> load(ClassLoader classLoader, Map<TypeDescription, byte[]> types) {
        // WRAPPER defines the bytes in a new loader whose parent is classLoader, with no dex step.
        return ClassLoadingStrategy.Default.WRAPPER.load(classLoader, types);
    }
}
