package com.selnelia.histor.bean

/**
 * 工程模式实体
 *
 * Class HSRepairBean
 *
 */
class HSRepairBean (){
    /**
     * Fields default to empty strings, so they are never null.
     */
    var result: String = ""      //测试结果
    var netState: String = ""     //网络网络
    var wifiName: String = ""     //wifi名称
    var time: String = ""         // 测试时间
    var deviceNum: String = ""    //设备sn码
}
