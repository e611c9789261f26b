/*
 * Gathers helpers for serial descriptors, serializer lookup, radix and duration conversion,
 * character comparison, reflective class loading, theme attribute resolution and running a
 * suspending block. findSerializer tries static registries first, then cached, typed and
 * contextual lookups, and finishes through ViewHelper.makeNullable. The only state shared between
 * calls is utilClass, a lazily cached Class of MiscUtils. Its class loader is the fallback in
 * loadAndInstantiate and in ViewHelper.createXmlReader. The class is abstract, so instances exist
 * only as subclasses that implement applyMotion.
 */
package app.util

import text.Strings
import jobs.CoroutineResults
import jobs.ResultFailure
import scope.ScopedCoroutine
import descriptors.ClassBuilder
import descriptors.ClassSerialDescriptor
import descriptors.SerialElement
import descriptors.SerialKinds
import builtins.ProviderRef
import builtins.SerializerUtils
import android.animation.TimeInterpolator
import android.content.Context
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.widget.EditText
import androidx.core.graphics.PathParser
import androidx.core.view.animation.PathInterpolatorCompat
import serializers.BaseClassSerializer
import serializers.SerializersRegistry
import app.nav.bridge.ThunkDispatcher
import serializers.TypeSerializer
import enums.EnumEntryList
import collections.ArrayUtils
import collections.CollectionUtils
import collections.EmptyItems
import core.FailedResult
import compat.SuppressedHolder
import platform.SdkVersion
import themes.ThemeAttrs
import messages.MessageBuilder
import lookup.SerializerLookup
import java.lang.reflect.Method
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import reflection.ClassToken
import reflection.SerializableType
import duration.TimeScale
import motion.MotionView
import modules.ModuleRegistry
import modules.SerializersModuleImpl

abstract class MiscUtils {

    companion object {
        /**
         * Skips self-suppression, which Throwable.addSuppressed rejects with
         * IllegalArgumentException. A null sdkInt takes the direct call. Below 19 the call goes
         * through SuppressedHolder.addSuppressedMethod and does nothing when that method is null.
         */
        fun addSuppressedCompat(throwable: Throwable, exception: Throwable) {
            if (throwable !== exception) {
                val sdkInt: Int? = SdkVersion.sdkInt
                if (sdkInt != null && sdkInt < 19) {
                    // older platforms reach addSuppressed through reflection
                    val method: Method? = SuppressedHolder.addSuppressedMethod
                    if (method != null) {
                        method.invoke(throwable, exception)
                        return
                    }
                } else {
                    throwable.addSuppressed(exception)
                }
            }
        }

        /**
         * A blank name is rejected before any building. builderAction runs on the fresh
         * ClassBuilder before the descriptor is created, so the element count passed on is the
         * size of builder.elements after the action.
         */
        fun buildClassSerialDescriptor(
            serialName: String,
            elements: Array<SerialElement>,
            builderAction: Function1<ClassBuilder, Unit>
        ): ClassSerialDescriptor {
            return if (Strings.isBlank(serialName)) {
                throw java.lang.IllegalArgumentException("Blank serial names are prohibited")
            } else {
                val builder = ClassBuilder(serialName)
                builderAction.invoke(builder)
                ClassSerialDescriptor(serialName, SerialKinds.CLASS, builder.elements.size, ArrayUtils.asList(elements), builder)
            }
        }

        fun buildClassSerialDescriptorDefault(
            serialName: String,
            elements: Array<SerialElement>
        ): ClassSerialDescriptor {
            return if (Strings.isBlank(serialName))
                throw IllegalArgumentException("Blank serial names are prohibited")
            else {
                val builder = ClassBuilder(serialName)
                ClassSerialDescriptor(
                    serialName,
                    SerialKinds.CLASS,
                    builder.elements.size,
                    ArrayUtils.asList(elements),
                    builder
                )
            }
        }

        /**
         * The blank-name check comes first, so a blank name with kind CLASS reports the blank-name
         * error. Any other kind is built like buildClassSerialDescriptor.
         */
        fun buildSerialDescriptor(
            serialName: String,
            kind: ViewHelper,
            elements: Array<SerialElement>,
            builderAction: Function1<ClassBuilder, Unit>
        ): ClassSerialDescriptor {
            return when {
                Strings.isBlank(serialName) -> {
                    throw java.lang.IllegalArgumentException("Blank serial names are prohibited")
                }
                kind == SerialKinds.CLASS -> {
                    throw java.lang.IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
                }
                else -> {
                    val builder = ClassBuilder(serialName)
                    builderAction.invoke(builder)
                    ClassSerialDescriptor(serialName, kind, builder.elements.size, ArrayUtils.asList(elements), builder)
                }
            }
        }

        /**
         * Accepts radix 2 through 36 inclusive and throws otherwise. Without this check,
         * java.lang.Long.toString would silently fall back to base 10.
         */
        fun checkRadix(radix: Int) {
            if (2 <= radix) {
                if (radix < 37) {
                    return
                }
            }
            throw java.lang.IllegalArgumentException(
                MessageBuilder.build("radix ", radix, " was not in valid range ").append(IntRange(2, 36)).toString()
            )
        }

        /**
         * TimeUnit.convert(1, source) counts the target units in one source unit and truncates, so
         * a coarser target gives 0 and the reverse factor divides instead. For example, 1.5 s to
         * ms multiplies by 1000, giving 1500.0, while 1500 ms to s divides by 1000, giving 1.5.
         */
        fun convertDuration(value: Double, sourceUnit: TimeScale, targetUnit: TimeScale): Double {
            val targetTimeUnit: TimeUnit = targetUnit.timeUnit
            val sourceTimeUnit: TimeUnit = sourceUnit.timeUnit
            val convert = targetTimeUnit.convert(1, sourceTimeUnit)
            return if (convert > 0L) {
                value * convert
            } else {
                value / sourceTimeUnit.convert(1, targetTimeUnit)
            }
        }

        /**
         * TimeUnit.convert truncates toward zero and saturates at Long.MIN_VALUE or
         * Long.MAX_VALUE, so 1999 ms to seconds gives 1.
         */
        fun convertLongDuration(l: Long, sourceUnit: TimeScale, targetUnit: TimeScale): Long {
            return targetUnit.timeUnit.convert(l, sourceUnit.timeUnit)
        }

        /**
         * With ignoreCase, the upper cases are compared, then the lower cases of those upper
         * cases. The second test matches letters whose upper-case forms differ but share a lower
         * case.
         */
        fun charsEqual(c1: Char, c2: Char, ignoreCase: Boolean): Boolean {
            if (c1 == c2) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            val upperCase = java.lang.Character.toUpperCase(c1)
            val upperCase2 = java.lang.Character.toUpperCase(c2)
            return upperCase == upperCase2 || java.lang.Character.toLowerCase(upperCase) == java.lang.Character.toLowerCase(upperCase2)
        }

        fun createEnumEntries(entries: Array<Enum<*>>): EnumEntryList {
            return EnumEntryList(entries)
        }

        /**
         * toFloat throws NumberFormatException on text that is not a number. The range is
         * inclusive, so 1.0 passes and 1.01 throws.
         */
        fun parseControlPoint(points: Array<String>, index: Int): Float {
            val parseFloat = points[index].toFloat()
            return if (parseFloat < 0.0f || parseFloat > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $parseFloat")
            } else {
                parseFloat
            }
        }

        fun hasInputType(text: EditText): Boolean {
            return text.inputType != 0
        }

        /**
         * Only the "name(" prefix and the ")" suffix are checked, so "path(M 0,0 L 1,1)" matches
         * the name "path" and balanced parentheses are not required.
         */
        fun startsWithCall(value: String, name: String): Boolean {
            return value.startsWith("$name(") && value.endsWith(")")
        }

        fun singletonListOf(element: Any?): List<Any?> {
            val singletonList = Collections.singletonList(element)
            return singletonList
        }

        /**
         * Filled on first use by loadAndInstantiate and by ViewHelper.createXmlReader, which both
         * take its class loader as a fallback.
         */
        var utilClass: Class<*>? = null

        /**
         * A null loader goes straight to Class.forName. Otherwise a ClassNotFoundException from
         * the given loader triggers one retry through MiscUtils's own loader, or through
         * Class.forName if that loader is null. newInstance needs an accessible no-argument
         * constructor, and the declared exceptions propagate for callers such as
         * ViewHelper.createSaxDriver to translate.
         */
        @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class)
        fun loadAndInstantiate(loader: ClassLoader?, className: String): Any {
            val clazz: Class<*> = if (loader != null) {
                try {
                    loader.loadClass(className)
                } catch (e: ClassNotFoundException) {
                    // retry with the loader that loaded this class
                    val substitute = (utilClass ?: MiscUtils::class.java.also { utilClass = it }).classLoader
                    if (substitute != null) {
                        substitute.loadClass(className)
                    } else {
                        Class.forName(className)
                    }
                }
            } else {
                Class.forName(className)
            }
            return clazz.newInstance()
        }

        /**
         * from is inclusive and to exclusive, so from >= to changes nothing.
         */
        fun fillNulls(array: Array<Any?>, from: Int, to: Int) {
            for (i in from until to) {
                array[i] = null
            }
        }

        /**
         * Returns the resolved data only when ThemeAttrs.resolve gives a value of type code 16. A
         * missing attribute or any other type yields defaultValue.
         */
        fun resolveIntAttribute(context: Context, attr: Int, defaultValue: Int): Int {
            val resolve: TypedValue? = ThemeAttrs.resolve(context, attr)
            return if (resolve == null || resolve.type != 16) defaultValue else resolve.data
        }

        /**
         * An attribute that does not resolve returns the given interpolator unchanged. A resolved
         * value of any type other than code 3 throws. Its string then picks the form:
         * cubic-bezier(...) becomes a four-point path interpolator, path(...) becomes a path-data
         * interpolator, and anything else is loaded as an interpolator resource by resourceId.
         */
        fun resolveMotionInterpolator(context: Context, attr: Int, interpolator: TimeInterpolator?): TimeInterpolator? {
            val typedValue = TypedValue()
            return if (!context.theme.resolveAttribute(attr, typedValue, true)) {
                interpolator
            } else {
                return if (typedValue.type != 3) {
                    throw java.lang.IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
                } else {
                    val resolve: String = java.lang.String.valueOf(typedValue.string)
                    if (!startsWithCall(resolve, "cubic-bezier") && !startsWithCall(resolve, "path")) {
                        AnimationUtils.loadInterpolator(context, typedValue.resourceId)
                    } else if (startsWithCall(resolve, "cubic-bezier")) {
                        // Index 13 skips the 13 characters of "cubic-bezier(" and the final ")" is
                        // cut. For example, "cubic-bezier(0.2,0,0,1)" yields the four points 0.2,
                        // 0, 0 and 1, while three or five points fail the require.
                        val points: Array<String> = resolve.substring(13, resolve.length - 1).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        require(points.size == 4) { "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + points.size }
                        PathInterpolatorCompat.create(
                            parseControlPoint(points, 0), parseControlPoint(
                                points,
                                1
                            ), parseControlPoint(points, 2), parseControlPoint(points, 3)
                        )
                    } else if (startsWithCall(resolve, "path")) {
                        PathInterpolatorCompat.create(PathParser.createPathFromPathData(resolve.substring(5, resolve.length - 1)))
                    } else {
                        throw java.lang.IllegalArgumentException("Invalid motion easing type: $resolve")
                    }
                }
            }
        }

        /**
         * Any hit from the first pass is returned as is. With no type arguments that pass uses the
         * nullable or default registry, except for an internal class that has a contextual entry
         * in the module. With arguments it uses the poly registries only when the module is not
         * open, and a FailedResult counts as a miss. Only a result from the fallback pass is
         * wrapped by ViewHelper.makeNullable for nullable types.
         */
        fun findSerializer(module: ModuleRegistry, type: SerializableType, failOnMissing: Boolean): TypeSerializer? {
            val kClassOf: ClassToken = SerializerUtils.kClassOf(type)
            val providerRef = type as ProviderRef
            val nullable = providerRef.isNullable()
            val iterable: Iterable<*> = providerRef.args()
            val arrayList = ArrayList<SerializableType>(CollectionUtils.collectionSizeOrDefault(iterable, 10))
            val iterator = iterable.iterator()

            while (iterator.hasNext()) {
                // each type argument is collected for the typed lookups below
                val next = iterator.next() ?: throw NullPointerException()
                // A null argument throws above, so arrayList holds one non-null entry per type
                // argument, in order.
                arrayList.add(next as SerializableType)
            }

            val emptyItems = EmptyItems.INSTANCE
            val cached: TypeSerializer? = if (arrayList.isEmpty()) {
                if (!SerializerUtils.isInternalClass(kClassOf) || module.getContextual(kClassOf, emptyItems) == null) {
                    if (nullable) {
                        SerializersRegistry.nullableRegistry.get(kClassOf)
                    } else {
                        SerializersRegistry.defaultRegistry.get(kClassOf)
                    }
                } else {
                    null
                }
            } else if (!(module as SerializersModuleImpl).isOpen) {
                val found: Any? = if (!nullable) {
                    SerializersRegistry.polyRegistry.find(kClassOf, arrayList)
                } else {
                    SerializersRegistry.nullablePolyRegistry.find(kClassOf, arrayList)
                }
                (if (found is FailedResult) null else found) as TypeSerializer?
            } else {
                null
            }
            if (cached != null) {
                return cached
            }

            val serializer: TypeSerializer? = if (arrayList.isEmpty()) {
                SerializerLookup.findCached(kClassOf)
                    ?: module.getContextual(kClassOf, emptyItems)
                    ?: if (SerializerUtils.isInternalClass(kClassOf)) BaseClassSerializer(kClassOf) else null
            } else {
                // failOnMissing is passed through. A null result returns null at once, without
                // trying the contextual or base-class fallbacks.
                val argSerializers = SerializerLookup.resolveArgSerializers(module, arrayList, failOnMissing)
                    ?: return null
                SerializerLookup.findTypedSerializer(kClassOf, argSerializers, ThunkDispatcher(1, arrayList))
                    ?: module.getContextual(kClassOf, argSerializers)
                    ?: if (SerializerUtils.isInternalClass(kClassOf)) BaseClassSerializer(kClassOf) else null
            }
            if (serializer != null) {
                return if (nullable) {
                    ViewHelper.makeNullable(serializer)
                } else {
                    serializer
                }
            }
            return null
        }

        /**
         * A throw from block becomes a ResultFailure, so it passes through makeCompletingOnce like
         * any result. A suspended block or an UNDECIDED state returns COROUTINE_SUSPENDED.
         * Otherwise a ResultFailure state rethrows its exception and any other state is unboxed.
         */
        fun runSuspendingBlock(
            coroutine: ScopedCoroutine,
            receiver: ScopedCoroutine,
            block: Function2<ScopedCoroutine, ScopedCoroutine, Any?>
        ): Any? {
            val invoke: Any? = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                ResultFailure(false, e)
            }
            return if (invoke !== COROUTINE_SUSPENDED) {
                val state = coroutine.makeCompletingOnce(invoke)

                if (state !== CoroutineResults.UNDECIDED) {
                    if (state is ResultFailure) throw state.exception
                    else CoroutineResults.unbox(state)
                } else {
                    COROUTINE_SUSPENDED
                }
            } else {
                COROUTINE_SUSPENDED
            }
        }

        /**
         * Non-negative values are printed directly by Long.toString, after checkRadix.
         */
        fun longToStringWithRadix(value: Long, radix: Int): String {
            if (value >= 0) {
                checkRadix(radix)
                return java.lang.Long.toString(value, radix)
            } else {
                // negative values are printed as unsigned: quotient digits followed by the last digit
                val radixLong: Long = radix.toLong()
                // The unsigned shift keeps the dividend non-negative, so this quotient is exact or
                // one short, and the check below corrects it. For -1 in radix 10: the quotient
                // starts at 1844674407370955160 and the remainder wraps to 15. Since 15 >= 10, the
                // remainder becomes 5 and the quotient 1844674407370955161, printing
                // "18446744073709551615".
                var quotient: Long = (value ushr 1) / radixLong shl 1
                var remainder: Long = value - quotient * radixLong
                if (remainder >= radixLong) {
                    remainder -= radixLong
                    quotient += 1
                }
                checkRadix(radix)
                val quotientText = java.lang.Long.toString(quotient, radix)
                checkRadix(radix)
                // The corrected remainder is below radix, so it prints as exactly one digit after
                // the quotient digits.
                val remainderText = java.lang.Long.toString(remainder, radix)
                return quotientText + remainderText
            }
        }

    }

    /**
     * Implemented by PrimaryMotion and SecondaryMotion, which ViewHelper.createInterpolator
     * returns as MiscUtils.
     */
    abstract fun applyMotion(view: MotionView, start: Float, end: Float)
}
