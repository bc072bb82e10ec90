package cn.galvizo.l2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the app's classes loaded afresh for every test: the app keeps its state in static
 * fields, which a new process would start anew.
 */
public class FreshRunner extends RobolectricTestRunner
{
	private static int s_nRun = 0;

	public FreshRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("fresh.run" + (++s_nRun))
				.build();
	}
}
