package com.seldatix.viewer;

import java.io.File;
import java.net.Socket;

/** Runs the camera stand-in (stubs/camera) as its own process on this machine, for one test. */
class CameraStandIn implements AutoCloseable {
	final File folder;
	final Process process;

	CameraStandIn(File folder, String ssid) throws Exception {
		this.folder = folder;
		folder.mkdirs();
		String java = System.getProperty("java.home") + "/bin/java";
		process = new ProcessBuilder(java, "-cp", "target/camera", "CameraStub", folder.getPath(), ssid)
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/camera-stand-in.log"))).start();
		// Up to 100 attempts 100 ms apart, about ten seconds, before the start is declared failed.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 8555)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("camera stand-in did not start");
	}

	@Override
	public void close() throws Exception {
		process.destroy();
		// Waiting for the exit means the next test's process is not started while this one is
		// still running.
		process.waitFor();
	}
}
