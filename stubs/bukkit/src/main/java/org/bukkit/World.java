// Stand-in of the CraftBukkit API's World: a named world and its time of day.
package org.bukkit;

public class World {
	private final String name;
	private volatile long time;

	public World(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "CraftWorld{name=" + name + "}";
	}
}
