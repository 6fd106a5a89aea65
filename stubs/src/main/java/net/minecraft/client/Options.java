// Stand-in for Minecraft's net.minecraft.client.Options (stubs/ host).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
