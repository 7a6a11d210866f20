package com.dradetor.mobile.register.common.libary;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/** The system's name lookup with the IPv4 addresses tried first. */
public class EngDNS implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> result = new ArrayList<>();
        for (InetAddress address : InetAddress.getAllByName(hostname)) {
            if (address instanceof Inet4Address) {
                result.add(0, address);
            } else {
                result.add(address);
            }
        }
        return result;
    }
}
