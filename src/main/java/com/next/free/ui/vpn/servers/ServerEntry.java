/*
 * Holds one row of the server list: its name, country, address, id, speed, a position index that
 * stays writable, and whether its type string marks it as free.
 */
package com.next.free.ui.vpn.servers;

public final class ServerEntry {
    final String name;
    final String country;
    private final String address;

    private final String serverId;

    public int position;
    private final boolean free;
    private final int speed;

    public ServerEntry(final String name, final String country, final String address, final String type, int position , int speed , String serverId) {

        this.name = name;
        this.country = country;
        this.address = address;
        this.position = position;
        // free is true only when type equals "free" ignoring case, so the "smart" entry built by
        // the fragment is not free.
        this.free = type.equalsIgnoreCase("free");
        this.speed = speed;
        this.serverId = serverId;
    }
}
