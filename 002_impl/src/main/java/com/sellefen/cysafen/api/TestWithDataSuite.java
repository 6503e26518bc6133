package com.sellefen.cysafen.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.Runner;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.Suite;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;

/**
 * JUnit 4 runner of AbstractTestWithData instances: the class it runs gives them from a public
 * static method annotated {@link Tests}, and each runs under its label, even when its class is
 * ignored on its own.
 */
public final class TestWithDataSuite extends Suite {

	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface Tests {
	}

	public TestWithDataSuite(Class<?> cls) throws Throwable {
		super(cls, newRunners(cls));
	}

	private static List<Runner> newRunners(Class<?> cls) throws Throwable {
		final List<Runner> runners = new ArrayList<Runner>();
		for (FrameworkMethod method : new TestClass(cls).getAnnotatedMethods(Tests.class))
			for (Object test : (Iterable<?>) method.invokeExplosively(null))
				runners.add(new InstanceRunner((AbstractTestWithData) test));
		return runners;
	}

	private static final class InstanceRunner extends BlockJUnit4ClassRunner {

		private final AbstractTestWithData test;

		InstanceRunner(AbstractTestWithData test) throws InitializationError {
			super(test.getClass());
			this.test = test;
		}

		@Override
		protected void validateConstructor(List<Throwable> errors) {
			// The instance is built by the caller.
		}

		@Override
		protected Object createTest() {
			return test;
		}

		@Override
		protected String getName() {
			return test.getLabel();
		}

		@Override
		protected String testName(FrameworkMethod method) {
			return String.format("%s[%s]", method.getName(), test.getLabel());
		}

	}

}
