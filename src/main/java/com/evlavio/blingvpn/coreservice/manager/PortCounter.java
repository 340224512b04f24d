/*
 * Maps a counter to a port number.
 */
package com.evlavio.blingvpn.coreservice.manager;

/**
 * 端口计算器
 */
public class PortCounter {

    // 计数器
    private volatile int count = 0;

    /**
     * 增加计数器的值
     */
    public void increment() {
        count++;
    }

    /**
     * 获取端口号
     * @return 返回对应的端口号
     */
    public int getPort() {
        int port;
        // The first two counts use fixed ports and later ones count up: 0 gives 8282, 1 gives
        // 1080, 2 gives 1082 and 3 gives 1083.
        if (count == 0) {
            port = 8282;
        } else if(count == 1){
            port = 1080;
        } else {
            port = 1080 + count;
        }
        return port;
    }
}
