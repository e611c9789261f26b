/*
 * Resolves a serializer for a class (first argument) with type arguments (second argument).
 * Serializers for each type come from the default module, and then the parametrized serializer is
 * looked up. Selector 0 returns it as is, and any other selector wraps a non-null result as
 * nullable.
 */
package app.nav.bridge

import builtins.BuiltinSerializers
import lookup.SerializerLookup
import modules.SerialModules

import kotlin.reflect.KClass

class PairDispatcher(val selector: Int) : (Any?, Any?) -> Any? {
	override fun invoke(arg0: Any?, arg1: Any?): Any? = when (selector) {
		0 -> { val receiverObj = arg0 as KClass<*>; val target = arg1 as List<*>; SerializerLookup.serializersForTypes(SerialModules.DEFAULT, target, true)!!.let { SerializerLookup.parametrizedSerializerOrNull(receiverObj, it, TypeListFilter(target, 0)) } }
		else -> { val receiverObj = arg0 as KClass<*>; val target = arg1 as List<*>; SerializerLookup.serializersForTypes(SerialModules.DEFAULT, target, true)!!.let { (SerializerLookup.parametrizedSerializerOrNull(receiverObj, it, TypeListFilter(target, 1)))?.let { BuiltinSerializers.nullable(it) } } }
	}
}
