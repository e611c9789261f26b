/*
 * Dispatches a no-argument call by selector on a payload fixed at construction. Case 0 builds a
 * polymorphic descriptor whose elements come from ArgDispatcher(0, payload) and wraps it in a
 * ContextDescriptor keyed by the base class. Case 2 hashes a descriptor together with its type
 * parameter descriptors, and the rest forward to navigation and saved-state calls.
 */
package app.nav.bridge

import builtins.DescriptorBuilders
import descriptors.ContextDescriptor
import descriptors.DescriptorImpl
import descriptors.DescriptorRef
import descriptors.SerialKinds
import serial.ProviderRef
import serial.SerializerUtils

class ThunkDispatcher(val selector: Int, val payload: Any?) : () -> Any? {
	override fun invoke(): Any? = when (selector) {
		0 -> { val target = payload as PolymorphicBase; DescriptorBuilders.buildSerialDescriptor(
		                            "kotlinx.serialization.Polymorphic", SerialKinds.POLYMORPHIC, arrayOf<DescriptorRef>(),
		                            ArgDispatcher(0, payload),
		                        ).let { ContextDescriptor(it, target.baseClass) } }
		// Reads only the first element, so an empty list throws IndexOutOfBoundsException.
		1 -> { val target = payload as ArrayList<*>; (target[0] as ProviderRef).classifier() }
		2 -> { val target = payload as DescriptorImpl; SerializerUtils.hashCodeOf(target, target.typeParameterDescriptors) }
		3 -> androidx.navigation.NavBackStackEntry.a(payload as androidx.navigation.NavBackStackEntry)
		4 -> androidx.navigation.fragment.NavHostFragment.d(payload as androidx.navigation.fragment.NavHostFragment)
		5 -> androidx.navigation.internal.NavControllerImpl.f(payload as () -> Any?)
		6 -> androidx.navigation.internal.NavDestinationImpl.b(payload as String)
		else -> androidx.savedstate.SavedStateRegistryController.a(payload as androidx.savedstate.SavedStateRegistryOwner)
	}
}
