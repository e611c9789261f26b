/*
 * Dispatches a one-argument call by selector, with payload fixed at construction. Selectors 0 and
 * 3 add elements to the DescriptorBuilder given as input, 1 and 2 render one element index as
 * "name: serialName", and the rest forward to navigation library calls. Each case casts payload
 * and input to the types it needs, so a mismatch throws ClassCastException.
 */
package app.nav.bridge

import descriptors.DescriptorBuilder
import descriptors.DescriptorImpl
import descriptors.DescriptorRef
import descriptors.SerialKinds
import descriptors.StructureKind
import serial.IndexedDescriptors
import serial.TripleSerializerPair
import serial.TypeSerializer

import kotlin.jvm.internal.r_2

class ArgDispatcher(val selector: Int, val payload: Any?) : (Any?) -> Any? {
	override fun invoke(input: Any?): Any? = when (selector) {
		// Adds two elements, "type" at index 0 and "value" at index 1. ThunkDispatcher case 0
		// passes this case as its builder lambda.
		0 -> { val target = payload as PolymorphicBase; val receiverObj = input as DescriptorBuilder; 
		receiverObj.element("type", TypeSerializer.descriptor)
		              // descriptor of the concrete value, built with an empty builder
		              val serialName = "kotlinx.serialization.Polymorphic<${((target.baseClass) as kotlin.jvm.internal.d).c()}>"
		              val kind = SerialKinds.CONTEXTUAL
		              val typeParameters = arrayOf<DescriptorRef>()
		              if (serialName.isBlank()) {
		                  throw IllegalArgumentException("Blank serial names are prohibited")
		              }
		              if (kind.equals(StructureKind.CLASS)) {
		                  throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
		              }
		              // Nothing is added to valueBuilder before the next line, so the value
		              // descriptor reports zero elements.
		              val valueBuilder = DescriptorBuilder(serialName)
		              receiverObj.element("value", DescriptorImpl(serialName, kind, valueBuilder.elementNames.size, typeParameters.toList(), valueBuilder));
		              Unit }
		// Input indexes parallel lists of names and descriptors. For example, names ["a", "b"]
		// with index 1 and a second descriptor named kotlin.Int give "b: kotlin.Int".
		1 -> { val target = payload as DescriptorImpl; "${target.elementNames[input as Int]}: ${(target.elementDescriptors[input]).serialName}" }
		2 -> { val target = payload as IndexedDescriptors; "${target.elementNames[input as Int]}: ${(target.elementDescriptor(input)).serialName}" }
		3 -> { val target = payload as TripleSerializerPair; val receiverObj = input as DescriptorBuilder; 
		// The call order fixes the indices: first is 0, second is 1 and third is 2.
		receiverObj.element("first", target.firstSerializer.descriptor)
		               receiverObj.element("second", target.secondSerializer.descriptor)
		               receiverObj.element("third", target.thirdSerializer.descriptor); Unit }
		4 -> androidx.navigation.NavGraphNavigator.c(payload as r_2, input as String)
		5 -> androidx.navigation.fragment.FragmentNavigator.i(payload as androidx.navigation.fragment.FragmentNavigator, input as androidx.navigation.NavBackStackEntry)
		else -> androidx.navigation.internal.NavGraphImpl.b(payload, input as androidx.navigation.NavDestination)
	}
}
