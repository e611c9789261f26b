/*
 * Dispatches a one-argument call by selector. Cases 0 and 1 resolve a serializer for a KClass,
 * falling back to a PolymorphicBase for polymorphic classes and to null otherwise; case 1 also
 * makes the result nullable. Every other case casts the input to the parameter type of a
 * navigation or saved-state function and returns that function's result unchanged.
 */
package app.nav.bridge

import builtins.BuiltinSerializers
import lookup.SerializerLookup
import serial.SerializerUtils

import androidx.lifecycle.viewmodel.CreationExtras

import kotlin.reflect.KClass

class TypeLookupDispatcher(val selector: Int) : (Any?) -> Any? {
	override fun invoke(input: Any?): Any? = when (selector) {
		// The registered lookup wins: polymorphism is checked only when serializerOrNull returns
		// null. A polymorphic class that already has a serializer therefore gets that serializer,
		// not a PolymorphicBase.
		0 -> { val receiverObj = input as KClass<*>; SerializerLookup.serializerOrNull(receiverObj) ?: if (SerializerUtils.isPolymorphic(receiverObj)) PolymorphicBase(receiverObj) else null }
		// The ?.let keeps a failed lookup as null instead of wrapping it.
		1 -> { val receiverObj = input as KClass<*>; (SerializerLookup.serializerOrNull(receiverObj) ?: if (SerializerUtils.isPolymorphic(receiverObj)) PolymorphicBase(receiverObj) else null)?.let { BuiltinSerializers.nullable(it) } }
		// Input of the wrong type throws ClassCastException at the cast, before the target
		// function is called.
		2 -> androidx.navigation.ActivityNavigator.c(input as android.content.Context)
		3 -> androidx.navigation.NavController.f(input as androidx.navigation.AnimBuilder)
		4 -> androidx.navigation.NavController.d(input as androidx.navigation.PopUpToBuilder)
		5 -> androidx.navigation.NavController.a(input as android.content.Context)
		6 -> androidx.navigation.NavControllerViewModelKt.a(input as CreationExtras)
		7 -> androidx.navigation.NavDeepLinkBuilder.b(input as android.content.Context)
		8 -> androidx.navigation.NavDeepLinkBuilder.a(input as android.content.Context)
		9 -> androidx.navigation.NavDestination.a(input as androidx.navigation.NavDestination)
		10 -> androidx.navigation.NavGraph.a(input as androidx.navigation.NavDestination)
		11 -> androidx.navigation.NavGraphBuilder.a(input as androidx.navigation.NavDestination)
		12 -> androidx.navigation.NavOptionsBuilder.c(input as androidx.navigation.PopUpToBuilder)
		13 -> androidx.navigation.NavOptionsBuilder.b(input as androidx.navigation.PopUpToBuilder)
		14 -> androidx.navigation.NavOptionsBuilder.a(input as androidx.navigation.PopUpToBuilder)
		15 -> androidx.navigation.Navigation.a(input as android.view.View)
		16 -> androidx.navigation.Navigation.b(input as android.view.View)
		17 -> androidx.navigation.Navigator.a(input as androidx.navigation.NavOptionsBuilder)
		18 -> androidx.navigation.fragment.FragmentNavigator.f(input as Pair<*, *>)
		19 -> androidx.navigation.fragment.FragmentNavigator.k(input as CreationExtras)
		20 -> androidx.navigation.internal.NavBackStackEntryImpl.a(input as CreationExtras)
		21 -> androidx.navigation.internal.NavControllerImpl.b(input as androidx.navigation.NavBackStackEntry)
		22 -> androidx.navigation.internal.NavControllerImpl.i(input as androidx.navigation.NavDestination)
		23 -> androidx.navigation.internal.NavControllerImpl.k(input as androidx.navigation.NavDestination)
		24 -> androidx.navigation.internal.NavControllerImpl.c(input as androidx.navigation.NavBackStackEntry)
		25 -> androidx.navigation.internal.NavControllerImpl.j(input as androidx.navigation.NavOptionsBuilder)
		26 -> androidx.navigation.internal.NavControllerImpl.h(input as androidx.navigation.NavDestination)
		27 -> androidx.navigation.internal.NavGraphImpl.a(input as androidx.navigation.NavDestination)
		else -> androidx.savedstate.serialization.a(input as List<*>)
	}
}
