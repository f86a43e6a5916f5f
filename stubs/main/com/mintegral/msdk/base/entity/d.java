// Stand-in for the Mintegral SDK (internal): frequency record of a campaign.
package com.mintegral.msdk.base.entity;

public class d {
	public String id;
	public int fca, fcb, g, e;
	public long time;

	public void a(String id) { this.id = id; }
	public void a(int fca) { this.fca = fca; }
	public void b(int fcb) { this.fcb = fcb; }
	public void a(long time) { this.time = time; }
	public void g() { g++; }
	public void e() { e++; }
}
