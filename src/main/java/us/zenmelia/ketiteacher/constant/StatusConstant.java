package us.zenmelia.ketiteacher.constant;

/**
 * Name： 定义当前账号的状态值
 */
public interface StatusConstant {

    //属性名，决定当前的登陆状态是自动登录还是手动登录
    public static final String LANDING_STATUS = "isLanding";
    //登陆属性名
    public static final String LAND_STATUS = "isLand";
}
