package com.km.cutpaste.aiavatars.model;

import java.util.ArrayList;

/**
 * The avatar server's answer to the list request: all jobs of this device.
 */
public class AvatarList {
    public ArrayList<Avatar> avatars = new ArrayList<>();
}
