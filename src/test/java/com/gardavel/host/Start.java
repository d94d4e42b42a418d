package com.gardavel.host;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q -o test -Dtest=Start -Dprogram=NAME [-Dseconds=N]. It starts the stand-ins
 * the program needs, starts the program under Robolectric with the host's part (Host), runs the main
 * looper, then prints the screen's texts and writes target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		String program = System.getProperty("program", "");
		long millis = Long.getLong("seconds", 5) * 1000;
		switch (program)
		{
		default:
			throw new IllegalArgumentException("-Dprogram= one of: (none yet)");
		}
	}

	/** Prints the activity's texts and writes its picture. */
	static void show(String program, Activity shown)
	{
		System.out.println("== " + program + ": " + shown.getClass().getName());
		System.out.print(Host.texts(shown));
		File png = new File("target/start/" + program + ".png");
		Host.png(shown, png);
		System.out.println("== picture: " + png.getAbsolutePath());
	}
}
