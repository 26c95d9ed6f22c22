/*
 * Opens a patch APK as a DexFile to list its class names, and as a DexClassLoader parented to the
 * app's loader to load them. Each concrete class implementing IPatch is built with its no-argument
 * constructor. It then gets a fresh PatchParam with the context, contentMap and an empty callback
 * set. The result succeeds only when no error was recorded and at least one patch ran.
 */
package com.wa.sdk.wa.hotupdate.patch;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.HashMap;

import dalvik.system.DexClassLoader;
import dalvik.system.DexFile;

/**
 * Loads a patch APK and runs every class in it that implements {@link IPatch}.
 */
public class PatchMain {

    public static PatchResult load(Context context, String apkPath, HashMap<String, Object> contentMap) {
        StringBuilder errors = new StringBuilder();
        int applied = 0;
        try {
            // Private app directory that receives the optimized dex files for both the DexFile and
            // the class loader.
            File optDir = context.getDir("patch_dex", Context.MODE_PRIVATE);
            DexFile dexFile = DexFile.loadDex(apkPath, new File(optDir, new File(apkPath).getName() + ".dex").getPath(), 0);
            ClassLoader loader = new DexClassLoader(apkPath, optDir.getPath(), null, context.getClassLoader());
            for (Enumeration<String> names = dexFile.entries(); names.hasMoreElements(); ) {
                String name = names.nextElement();
                try {
                    Class<?> clazz = loader.loadClass(name);
                    if (!IPatch.class.isAssignableFrom(clazz) || clazz.isInterface()
                            || Modifier.isAbstract(clazz.getModifiers())) {
                        continue;
                    }
                    PatchParam param = new PatchParam(new ReadWriteSet<PatchCallback>());
                    param.context = context;
                    param.contentMap = contentMap;
                    ((IPatch) clazz.newInstance()).handlePatch(param);
                    applied++;
                } catch (Throwable e) {
                    errors.append(name).append(": ").append(e).append('\n');
                }
            }
            dexFile.close();
        } catch (Throwable e) {
            errors.append(e).append('\n');
        }
        // Without this, an APK with no patch class and no errors would count as success.
        if (applied == 0 && errors.length() == 0) {
            errors.append("No IPatch class in ").append(apkPath);
        }
        return new PatchResult(errors.length() == 0, errors.toString());
    }
}
