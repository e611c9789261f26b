/*
 * Bundles helpers for SAX reader discovery, TextInputLayout icon tinting, elevation accumulation,
 * polymorphic serializer resolution and lazy-value creation, plus an abstract instance part keyed
 * by kind. createXmlReader takes a driver class name from a system property, then from a resource,
 * then from a default. It passes that name to createSaxDriver, which instantiates it through
 * MiscUtils.loadAndInstantiate. The two icon helpers merge the layout's drawable state with the
 * button's to choose a tint. State shared across calls is limited to helperClass and
 * MiscUtils.utilClass.
 */
package app.util

import elevation.ElevationConfig
import motion.MotionState
import motion.PrimaryMotion
import motion.SecondaryMotion
import jobs.UnmatchedBranchException
import builtins.ArraySerializer
import builtins.CollectionSerializer
import builtins.OptionalSerializer
import builtins.SerializerUtils
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.textfield.TextInputLayout
import serializers.BaseClassSerializer
import serializers.DecodingStrategy
import serializers.TypeSerializer
import core.LazyMode
import core.LazyValue
import core.PublicationLazyImpl
import core.SynchronizedLazyImpl
import core.UninitializedMarker
import core.UnsafeLazyImpl
import sax.SaxException
import sax.XmlReader
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.security.AccessController
import java.util.Arrays
import context.CoroutineElement
import context.CoroutineKey
import context.CoroutineContextElement
import context.EmptyContext
import privileged.ContextClassLoaderAction
import privileged.ResourceStreamAction
import privileged.SystemPropertyAction
import reflection.ClassToken
import modules.ModuleRegistry
import modules.SerializersModuleImpl
import encoding.SerialCodec

/**
 * Also serves as the type of the kind parameter in MiscUtils.buildSerialDescriptor, where it is
 * compared with SerialKinds.CLASS.
 */
abstract class ViewHelper(val kind: Int) {
    companion object {
        /**
         * Lazily cached Class of ViewHelper; its loader is the last place createXmlReader looks
         * for the driver resource.
         */
        var helperClass: Class<*>? = null

        /**
         * Each reflective failure, and a loaded class that is not an XmlReader, becomes a
         * SaxException that names className and keeps the cause.
         */
        @Throws(SaxException::class)
        fun createSaxDriver(loader: ClassLoader?, className: String): XmlReader {
            try {
                return MiscUtils.loadAndInstantiate(loader, className) as XmlReader
            } catch (e: ClassNotFoundException) {
                throw SaxException("SAX2 driver class $className not found", e)
            } catch (e: IllegalAccessException) {
                throw SaxException("SAX2 driver class $className found but cannot be loaded", e)
            } catch (e: InstantiationException) {
                throw SaxException(
                    "SAX2 driver class $className loaded but cannot be instantiated (no empty public constructor?)",
                    e
                )
            } catch (e: ClassCastException) {
                throw SaxException("SAX2 driver class $className does not implement XMLReader", e)
            }
        }

        /**
         * A matching key leaves EmptyContext.INSTANCE; any other key returns element unchanged.
         */
        fun minusKey(element: CoroutineElement, key: CoroutineKey): CoroutineContextElement {
            return if (element.key == key) EmptyContext.INSTANCE else element
        }

        /**
         * Does nothing when the button has no drawable or the list is null or not stateful.
         */
        fun updateIconTint(
            layout: TextInputLayout,
            button: CheckableImageButton,
            list: ColorStateList?
        ) {
            val drawable: Drawable? = button.drawable
            if (button.drawable != null && list != null && list.isStateful) {
                val drawableState = layout.drawableState
                val drawableState1 = button.drawableState
                val length = drawableState.size
                // The layout's states come first and the button's are appended, so [focused] and
                // [checked] give [focused, checked]. getColorForState takes the first matching
                // entry, else defaultColor.
                val states = Arrays.copyOf(drawableState, drawableState.size + drawableState1.size)

                System.arraycopy(drawableState1, 0, states, length, drawableState1.size)
                val colorForState = list.getColorForState(states, list.defaultColor)
                val wrapped = DrawableCompat.wrap(drawable!!)
                // mutate keeps the tint on this drawable instance rather than on state it shares
                // with other drawables from the same resource.
                val mutate = wrapped.mutate()
                DrawableCompat.setTintList(mutate, ColorStateList.valueOf(colorForState))
                button.setImageDrawable(mutate)
            }
        }

        /**
         * Sets only flags, never listeners. The button is focusable with a click listener or a
         * non-null listener, clickable and pressable only with a click listener, and
         * long-clickable only with listener. Accessibility importance switches together with
         * focusability.
         */
        fun updateLongClickFocus(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners: Boolean = ViewCompat.hasOnClickListeners(button)
            val longClickable = listener != null
            val focusable = hasOnClickListeners || longClickable
            button.isFocusable = focusable
            button.isClickable = hasOnClickListeners
            button.isPressable = hasOnClickListeners
            button.isLongClickable = longClickable
            ViewCompat.setImportantForAccessibility(button, if (focusable) 1 else 2)
        }

        /**
         * Sums the elevations of View ancestors up to the first parent that is not a View, so
         * parents at 2f and 4f give 6f. invalidate runs only when the stored value changes, so a
         * repeat call on an unchanged hierarchy does nothing.
         */
        fun updateElevation(view: View, state: MotionState) {
            val config: ElevationConfig? = state.data.config
            if (config == null || !config.enabled) return

            var parent: ViewParent? = view.parent
            var elevation: Float = 0.0f
            while (parent is View) {
                elevation += ViewCompat.getElevation(parent)
                parent = parent.parent
            }
            if (state.data.elevation != elevation) {
                state.data.elevation = elevation
                state.invalidate()
            }
        }

        /**
         * Turns a half-open range into a closed one, so (0, 3) gives 0..2. Int.MIN_VALUE cannot be
         * decremented without underflow, so it yields IntRange.EMPTY.
         */
        fun toIntRange(start: Int, endExclusive: Int): IntRange {
            return if (endExclusive <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(start, endExclusive - 1)
        }

        fun createCollectionWrapper(elementClass: ClassToken, elementSerializer: TypeSerializer): ArraySerializer {
            return ArraySerializer(elementClass, elementSerializer)
        }

        fun createWrapper(elementSerializer: TypeSerializer): CollectionSerializer {
            return CollectionSerializer(elementSerializer, 0)
        }

        /**
         * Returns true at the first character with code 0x80 or above, or at any character
         * Character.isLetter accepts, ASCII letters included. An empty string, or one with only
         * ASCII digits, spaces or punctuation, gives false.
         */
        fun hasNonAsciiLetter(s: String): Boolean {
            for (i in 0 until s.length) {
                val c = s[i]
                if (c.code >= 0x80) {
                    return true
                }
                if (Character.isLetter(c)) {
                    return true
                }
            }
            return false
        }

        /**
         * A stateful list is reduced to one color for the merged state, with layout states first.
         * Otherwise the list itself, possibly null, becomes the tint. mode is applied only when it
         * is non-null.
         */
        fun applyIconTintMode(
            layout: TextInputLayout,
            button: CheckableImageButton,
            list: ColorStateList?,
            mode: PorterDuff.Mode?
        ) {
            var drawable: Drawable? = button.drawable
            if (drawable != null) {
                drawable = DrawableCompat.wrap(drawable).mutate()
                if (list != null && list.isStateful) {
                    val drawableState = layout.drawableState
                    val drawableState1 = button.drawableState
                    val length = drawableState.size
                    val states = Arrays.copyOf(drawableState, drawableState.size + drawableState1.size)

                    System.arraycopy(drawableState1, 0, states, length, drawableState1.size)
                    DrawableCompat.setTintList(
                        drawable!!,
                        ColorStateList.valueOf(list.getColorForState(states, list.defaultColor))
                    )
                } else {
                    DrawableCompat.setTintList(drawable!!, list)
                }

                if (mode != null) {
                    DrawableCompat.setTintMode(drawable, mode)
                }
            }

            // Skips setImageDrawable when the same instance is already set. With no drawable both
            // sides are null, so nothing is set.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        /**
         * Bounds are checked before order, so (-1, 2, 5) throws IndexOutOfBoundsException and (3,
         * 2, 5) throws IllegalArgumentException. fromIndex == toIndex is an accepted empty range.
         */
        fun checkRangeBounds(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
            }

        }

        /**
         * A null closeable is ignored. With no cause, a close failure propagates. With a cause,
         * the close failure is added to it through MiscUtils.addSuppressedCompat and swallowed, so
         * cause stays the primary error.
         */
        @Throws(IOException::class)
        fun closeFinally(closeable: Closeable?, cause: Throwable?) {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close()
                } else {
                    try {
                        closeable.close()
                    } catch (closeException: Throwable) {
                        MiscUtils.addSuppressedCompat(cause, closeException)
                    }
                }
            }
        }

        /**
         * Values already inside the symmetric bound are returned unchanged.
         */
        fun clampDuration(value: Long): Long {
            return if (value < -4611686018427387903L) -4611686018427387903L else if (value > 4611686018427387903L) 4611686018427387903L else value
        }

        /**
         * Code 4 has no branch and, like any other unlisted value, falls to CENTER.
         */
        fun scaleTypeFromValue(value: Int): ImageView.ScaleType {
            return when (value) {
                0 -> ImageView.ScaleType.FIT_XY
                1 -> ImageView.ScaleType.FIT_START
                2 -> ImageView.ScaleType.FIT_CENTER
                3 -> ImageView.ScaleType.FIT_END
                5 -> ImageView.ScaleType.CENTER_CROP
                6 -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER
            }
        }

        /**
         * Builds a new instance on each call. Only type 1 gives SecondaryMotion; 0 and every other
         * value give PrimaryMotion.
         */
        fun createInterpolator(type: Int): MiscUtils {
            return when (type) {
                0 -> PrimaryMotion()
                1 -> SecondaryMotion()
                else -> PrimaryMotion()
            }
        }

        @Throws(SaxException::class)
        fun createXmlReader(): XmlReader {
            // The context class loader is preferred. When the privileged lookup returns null,
            // MiscUtils's own loader loads the driver instead.
            val loader = AccessController.doPrivileged(ContextClassLoaderAction(5)) as ClassLoader?
                ?: (MiscUtils.utilClass ?: MiscUtils::class.java.also { MiscUtils.utilClass = it }).classLoader
            var driverName: String? = null
            var property: String? = null
            try {
                // A non-empty value found here skips the resource lookup, and an empty string
                // counts as unset.
                property = AccessController.doPrivileged(SystemPropertyAction("org.xml.sax.driver", 4)) as String?
            } catch (e: Exception) {
                // an unreadable property falls back to the service resource
            }

            if (property != null && property.length != 0) {
                driverName = property
            } else {
                // The resource is opened through the context loader first, and through
                // ViewHelper's own loader only when that gives no stream.
                val contextLoader = AccessController.doPrivileged(ContextClassLoaderAction(5)) as ClassLoader?
                var stream: InputStream? = null
                if (contextLoader != null) {
                    stream = AccessController.doPrivileged(ResourceStreamAction(5, contextLoader)) as InputStream?
                }
                if (stream == null) {
                    val ownLoader = (helperClass ?: ViewHelper::class.java.also { helperClass = it }).classLoader
                    stream = AccessController.doPrivileged(ResourceStreamAction(5, ownLoader)) as InputStream?
                }

                if (stream != null) {
                    val reader = try {
                        // UTF-8 is requested, and the platform default charset is used if it is
                        // unsupported. Only the first line is read, and an empty resource leaves
                        // driverName null.
                        BufferedReader(InputStreamReader(stream, "UTF-8"), 80)
                    } catch (e: UnsupportedEncodingException) {
                        BufferedReader(InputStreamReader(stream), 80)
                    }
                    try {
                        driverName = reader.readLine()
                    } catch (e: Exception) {
                        // an unreadable entry leaves the default parser in place
                    } finally {
                        // Closes the reader on every path and ignores a close failure, so it
                        // cannot discard a driver name already read.
                        try {
                            reader.close()
                        } catch (e: IOException) {
                        }
                    }
                }
            }

            // When neither the property nor the resource names a driver, the built-in class name
            // is tried, and any loading failure surfaces as SaxException.
            return createSaxDriver(loader, driverName ?: "org.apache.xerces.parsers.SAXParser")
        }

        /**
         * The entry registered under className in namedSerializers for the base class wins.
         * Otherwise the base class's default provider, if any, is called with className. When both
         * miss, subtypeNotRegistered is called and a NullPointerException follows if it returns,
         * so null is never returned. A module that is not a SerializersModuleImpl throws
         * ClassCastException.
         */
        fun findPolymorphicSerializer(
            serializer: BaseClassSerializer,
            codec: SerialCodec,
            className: String?
        ): DecodingStrategy {
            val serializersModule: ModuleRegistry = codec.getSerializersModule()
            val baseClass: ClassToken = serializer.baseClass
            val moduleImpl = serializersModule as SerializersModuleImpl

            val map = moduleImpl.namedSerializers[baseClass] as Map<*, *>?
            val registered: TypeSerializer? = if (map != null) map[className] as TypeSerializer? else null
            val strategy: DecodingStrategy? = if (registered != null) {
                registered as DecodingStrategy
            } else {
                @Suppress("UNCHECKED_CAST")
                val provider = moduleImpl.defaultProviders[baseClass] as? (String?) -> Any?
                provider?.invoke(className) as DecodingStrategy?
            }

            if (strategy == null) {
                SerializerUtils.subtypeNotRegistered(className, baseClass)
                throw NullPointerException()
            }
            return strategy
        }

        /**
         * A descriptor that already reports nullable returns the serializer as is, so repeated
         * calls never wrap twice.
         */
        fun makeNullable(serializer: TypeSerializer): TypeSerializer {
            if (serializer.descriptor.isNullable) {
                return serializer
            } else {
                return OptionalSerializer(serializer)
            }
        }

        /**
         * Maps by ordinal, so the order of LazyMode's constants decides the result: 0 gives
         * synchronized, 1 publication and 2 unsafe. The last two are built empty, then given the
         * initializer with UninitializedMarker.INSTANCE as storedValue. Any higher ordinal throws
         * UnmatchedBranchException.
         */
        fun createLazyWithMode(mode: LazyMode, initializer: () -> Any?): LazyValue {
            val uninitialized = UninitializedMarker.INSTANCE
            return when (mode.ordinal) {
                0 -> SynchronizedLazyImpl(initializer)
                1 -> {
                    val lazy = PublicationLazyImpl()
                    lazy.initializer = initializer
                    lazy.storedValue = uninitialized
                    lazy
                }
                2 -> {
                    val lazy = UnsafeLazyImpl()
                    lazy.initializer = initializer
                    lazy.storedValue = uninitialized
                    lazy
                }
                else -> throw UnmatchedBranchException()
            }
        }

        fun createSynchronizedLazy(initializer: () -> Any?): SynchronizedLazyImpl {
            return SynchronizedLazyImpl(initializer)
        }
    }

    abstract fun isDraggableView(handle: View, target: Float): Boolean
    abstract fun setLayoutParamsOffset(params: ViewGroup.MarginLayoutParams, next: Int, offset: Int)
    abstract fun getMarginsTotal(params: ViewGroup.MarginLayoutParams): Int
    abstract val heightMode: Int
    abstract val minValue: Int
    abstract val maxValue: Int
    abstract val paddingSize: Int
    abstract val flags: Int
    abstract fun getAnchorOffset(anchor: View): Int
    abstract fun isValidFraction(f: Float): Boolean
    abstract fun getLayoutOffset(layout: CoordinatorLayout): Int
    abstract fun canAnchorView(view: View): Boolean
    abstract fun getScaleFactor(i: Int): Float
    abstract fun isInsideRange(x: Float, y: Float): Boolean

    /**
     * For kind 7 the hash comes from the simple class name, which keeps it in step with toString.
     * Other kinds keep Object's identity hash.
     */
    override fun hashCode(): Int {
        return when(kind){
            7 -> toString().hashCode()
            else -> super.hashCode()
        }
    }

    /**
     * Kind 7 needs a subclass with a simple name, because !! throws for an anonymous class, whose
     * simpleName is null.
     */
    override fun toString(): String {
        return when(kind){
            7 -> this::class.simpleName!!
            else -> super.toString()
        }
    }
}
