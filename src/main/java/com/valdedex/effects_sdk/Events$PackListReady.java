package com.valdedex.effects_sdk;

public class Events$PackListReady {

}
