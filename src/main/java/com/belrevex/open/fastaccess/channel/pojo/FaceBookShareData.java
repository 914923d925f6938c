package com.belrevex.open.fastaccess.channel.pojo;

/**
 * Content of a Facebook share; this channel has no Facebook share and reads nothing from it.
 */
public class FaceBookShareData {
}
