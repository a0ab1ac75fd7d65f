/*
 * Describes the clipboard service interface by class name so its methods can be reached
 * reflectively instead of through compiled stubs. Stub holds the static asInterface entry that
 * turns a service IBinder into an IInterface. The IClipboard holders below load the same
 * interface, each with its own parameter lists for the same clipboard calls, so which holder fits
 * depends on the interface present at runtime. All fields are static, and TYPE is assigned during
 * each holder's static initialization, so the first use of a holder runs its RefClass.load call.
 */
package com.garsadex.sdk.sandbox.base.mirror.clip;

import a.a.OnPrimaryClipChangedListener;

import android.content.ClipData;
import android.content.ClipDescription;
import android.os.IBinder;
import android.os.IInterface;

import com.garsadex.sdk.sandbox.base.reflect.MethodParams;
import com.garsadex.sdk.sandbox.base.reflect.RefClass;
import com.garsadex.sdk.sandbox.base.reflect.RefMethod;
import com.garsadex.sdk.sandbox.base.reflect.RefStaticMethod;

/**
 * Reflection mirror of the system clipboard service interface android.content.IClipboard,
 * with one nested class per known method signature variant.
 */
public class IClipboard {

    public static class Stub {
        /**
         * The '$' form is the binary name of the nested Stub class inside the interface.
         */
        public static Class<?> TYPE = RefClass.load(Stub.class, "android.content.IClipboard$Stub");

        /**
         * RefStaticMethod rather than RefMethod, since asInterface is static on Stub and takes
         * just the binder.
         */
        @MethodParams(IBinder.class)
        public static RefStaticMethod<IInterface> asInterface;
    }

    /**
     * Every call here takes one trailing String after its main argument, except
     * removePrimaryClipChangedListener, which takes only the listener.
     */
    public static class IClipboardA {
        /**
         * Every holder from here to the end loads this same interface name and differs only in the
         * parameter lists declared on its fields.
         */
        public static Class<?> TYPE = RefClass.load(IClipboardA.class, "android.content.IClipboard");

        @MethodParams({ClipData.class, String.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams(String.class)
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams(String.class)
        public static RefMethod<ClipDescription> getPrimaryClipDescription;
        @MethodParams(String.class)
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
        @MethodParams(OnPrimaryClipChangedListener.class)
        public static RefMethod<Void> removePrimaryClipChangedListener;
        @MethodParams(String.class)
        public static RefMethod<Boolean> hasClipboardText;
    }

    /**
     * No extra arguments: setPrimaryClip takes only the ClipData and the listener methods only the
     * listener.
     */
    public static class IClipboardB {
        public static Class<?> TYPE = RefClass.load(IClipboardB.class, "android.content.IClipboard");

        @MethodParams(ClipData.class)
        public static RefMethod<Void> setPrimaryClip;
        public static RefMethod<ClipData> getPrimaryClip;
        public static RefMethod<ClipDescription> getPrimaryClipDescription;
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams(OnPrimaryClipChangedListener.class)
        public static RefMethod<Void> addPrimaryClipChangedListener;
        @MethodParams(OnPrimaryClipChangedListener.class)
        public static RefMethod<Void> removePrimaryClipChangedListener;
        public static RefMethod<Boolean> hasClipboardText;
    }

    /**
     * Adds an int after A's String, and here removePrimaryClipChangedListener also gains the
     * String and int, so all seven calls end in (String, int).
     */
    public static class IClipboardC {
        public static Class<?> TYPE = RefClass.load(IClipboardC.class, "android.content.IClipboard");

        /**
         * Example: A's (ClipData, String) plus the int gives three arguments.
         */
        @MethodParams({ClipData.class, String.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({String.class, int.class})
        public static RefMethod<ClipDescription> getPrimaryClipDescription;
        @MethodParams({String.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, int.class})
        public static RefMethod<Void> removePrimaryClipChangedListener;
        @MethodParams({String.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
    }

    /**
     * Puts a second String before the int, so every call ends in (String, String, int);
     * getPrimaryClip takes three arguments and setPrimaryClip four.
     */
    public static class IClipboardD {
        public static Class<?> TYPE = RefClass.load(IClipboardD.class, "android.content.IClipboard");

        @MethodParams({ClipData.class, String.class, String.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<ClipDescription> getPrimaryClipDescription;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, String.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, String.class, int.class})
        public static RefMethod<Void> removePrimaryClipChangedListener;
        @MethodParams({String.class, String.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
    }

    /**
     * Adds one more int, ending every call in (String, String, int, int); setPrimaryClip and both
     * listener methods take five arguments.
     */
    public static class IClipboardE {
        public static Class<?> TYPE = RefClass.load(IClipboardE.class, "android.content.IClipboard");

        @MethodParams({ClipData.class, String.class, String.class, int.class, int.class})
        public static RefMethod<Void> setPrimaryClip;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<ClipData> getPrimaryClip;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<ClipDescription> getPrimaryClipDescription;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<Boolean> hasPrimaryClip;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, String.class, int.class, int.class})
        public static RefMethod<Void> addPrimaryClipChangedListener;
        @MethodParams({OnPrimaryClipChangedListener.class, String.class, String.class, int.class, int.class})
        public static RefMethod<Void> removePrimaryClipChangedListener;
        @MethodParams({String.class, String.class, int.class, int.class})
        public static RefMethod<Boolean> hasClipboardText;
    }

    /**
     * Only getPrimaryClip is declared here, so the other clipboard calls have no field in this
     * holder.
     */
    public static class IClipboardMagicOS {
        public static Class<?> TYPE = RefClass.load(IClipboardMagicOS.class, "android.content.IClipboard");

        /**
         * Same count as D's getPrimaryClip but a different order, (String, int, String) against
         * (String, String, int), so the two lists cannot stand in for each other.
         */
        @MethodParams({String.class, int.class, String.class})
        public static RefMethod<ClipData> getPrimaryClip;
    }
}
