/*
 * Tests velocity stacks held by a stack result. velocityTrace blends the stack's functions at a
 * position by inverse squared distance, and createStack gives each new stack a free name and
 * announces it to the listeners.
 */
package com.BrasaLin.Stack;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** Velocity traces of the project's velocity stacks, as the grid import and SEG-Y stack read them. */
class VelocityStackTest {

	@Test
	void velocityTraceWeighsTheFunctionsByInverseSquaredDistance() {
		VelocityStack stack = new StackResult().getVelocityStack();
		stack.addFunction(0, 0, new float[] { 0f, 1000f }, new float[] { 1000f, 3000f });
		stack.addFunction(300, 0, new float[] { 0f }, new float[] { 4000f });
		// Three samples from 0 every 500 ms: at the first function, 0, 500 and 1000 ms give 1000,
		// 2000 and 3000 by linear interpolation.
		stack.setSampling(0f, 500f, 3);
		assertArrayEquals(new float[] { 1000f, 2000f, 3000f }, stack.velocityTrace(0, 0), 1e-3f);
		// at 100 from the first and 200 from the second function: weights 4:1
		assertEquals((4 * 2000.0 + 4000.0) / 5, stack.velocityTrace(100, 0)[1], 1e-3);
	}

	@Test
	void createdStacksGetFreeNamesAndAreAnnounced() {
		StackResult result = new StackResult();
		ArrayList<String> heard = new ArrayList<String>();
		result.addStackListener((name, e) -> heard.add(name + e));
		assertEquals("a", result.createStack("a"));
		// The name a is taken, so the second stack gets a2.
		assertEquals("a2", result.createStack("a"));
		// Three names: the two created plus one the result already holds.
		assertEquals(3, result.getStackNames().size());
		assertNotNull(result.getStack("a2"));
		// Each listener call receives the name and the event, which prints as VersionAdded.
		assertEquals("[aVersionAdded, a2VersionAdded]", heard.toString());
	}
}
