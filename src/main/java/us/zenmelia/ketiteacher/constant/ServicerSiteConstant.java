/*
 * Collects the server endpoint URLs, each built by appending a path to URL_HOST. They are grouped
 * by feature: home, user, personal center, classes, questions and trading, history, search,
 * feedback, system messages and version checks. Because URL_HOST already ends with a slash, the
 * paths are appended without a leading one. A few endpoints end in a query parameter name, so
 * callers append the value directly.
 */
package us.zenmelia.ketiteacher.constant;

/**
 * Name： 服务端对应的接口
 */
public interface ServicerSiteConstant {

    /**
     * Every endpoint below derives from this value. All of them are compile-time constants, so
     * classes that use them inline the strings and must be recompiled when this value changes.
     */
    public static final String URL_HOST ="https://www.api-server.example:81/tike/api/";


    //首页 url
    public static final String URL_HOME_LUNBO=URL_HOST+"carrousel/indexlist";
    public static final String URL_TEACHER_LIST=URL_HOST+"/carrousel/teachers";


    //用户模块
    public static final String URL_LOGIN=URL_HOST+"user/login";
    public static final String URL_REGISTER=URL_HOST+"user/register";
    public static final String URL_RESET=URL_HOST+"user/reset";
    public static final String URL_ALERT_PSW=URL_HOST+"user/changePassword";
    /**
     * The SMS code endpoint sits under sms/ rather than user/, even though it is grouped with the
     * user module.
     */
    public static final String URL_SMSCODE=URL_HOST+"sms/send";
    public static final String URL_USER_CHECKPROFILE=URL_HOST+"user/checkProfile";
    public static final String URL_INIT=URL_HOST+"user/init";
    public static final String URL_LOG_OUT=URL_HOST+"user/logout";





    //个人中心 url
    public static final String URL_PERSONAL_CENTER=URL_HOST+"member/info";
    public static final String URL_SAVE_DATA = URL_HOST +"member/saveTeacher";
    public static final String URL_PERSON = URL_HOST+"member/index";
    public static final String URL_SAVE_PHOTO = URL_HOST +"member/savePhoto";
    /**
     * Ends with the district_id parameter, so callers append the id, e.g. URL_GET_PCD_SCHOOL +
     * "12" requests member/ajax?district_id=12.
     */
    public static final String URL_GET_PCD_SCHOOL=URL_HOST+"member/ajax?district_id=";
    public static final String URL_ALBUM_LIST=URL_HOST+"member/album";
    /**
     * Ends with the ids parameter, so callers append the album ids to delete; URL_DEL_PIC below
     * carries no such suffix.
     */
    public static final String URL_DEL_ALBUM=URL_HOST+"album/del?ids=";
    public static final String URL_DEL_PIC=URL_HOST+"pic/del";
    public static final String URL_ALBUM_UPLOADPIC=URL_HOST+"album/saveinfo";
    public static final String URL_SUBMIT_AUDIT=URL_HOST+"member/submit";
    public static final String URL_ONETOONE=URL_HOST+"member/assignee";




    //我的班级，命名与接口所用命名不同
    public static final String URL_CLASS_LIST=URL_HOST + "classes/list";
    public static final String URL_LNVITE_PRESERVATION = URL_HOST + "classmember/sort";
    public static final String URL_CLASS_PRESERVATION =URL_HOST+"classes/create";
    public static final String URL_CLASS_NEW=URL_HOST+"classes/new";
    public static final String URL_LNVITE=URL_HOST+"invite/invite";
    public static final String URL_LNVITE_DELETE=URL_HOST+"classmember/delete";
    public static final String URL_ALREAD_LNVITE=URL_HOST+"invite/invited";
    public static final String URL_ALREAD_ADD=URL_HOST+"classmember/member";
    public static final String URL_AGAIN_LNVITE=URL_HOST+"invite/inviteAgain";
    public static final String URL_GRADE_PRESERVATION = URL_HOST + "classes/save";  //班级信息保存
    /**
     * Class saving has two endpoints, classes/save and classes/confirmSave, next to classes/create
     * above.
     */
    public static final String URL_CLASSES_CONFIRMSAVE = URL_HOST + "classes/confirmSave";
    public static final String URL_GRADE_DELETE=URL_HOST+"classes/deleteClass";

    public static final String URL_CLASS_BASIC_MESSAGE=URL_HOST+"classes/info";   //基本信息
    public static final String URL_CHECK_AUDIT=URL_HOST+"classes/checkAudit";   //建班资料回退的提示
    public static final String URL_CLASS_STATUS=URL_HOST+"classes/classStatus";//判断是否是免费班
    public static final String URL_CLASS_DATA =URL_HOST+"file/list";   //上传资料列表
    public static final String URL_FILE_INFO =URL_HOST+"file/info"; //上传资料详情
    public static final String URL_CLASS_INFO =URL_HOST+"file/submit";


    //我的题目
    public static final String URL_TIMU_PUBLISH_DEFAULT=URL_HOST+"question/add";
    public static final String URL_TIMU_PUBLISH=URL_HOST+"question/save";
    public static final String URL_TIMU_ANSWER=URL_HOST+"question/answer";
    public static final String URL_TIMU_LIST=URL_HOST+"question/list";
    public static final String URL_TIMU_REFUSE=URL_HOST+"question/refuse";
    public static final String URL_TIMU_DEFAULTINFO=URL_HOST+"question/answerindex";
    public static final String URL_TIMU_CITE=URL_HOST+"question/quote";
    public static final String URL_TIMU_DELCITE=URL_HOST+"question/delquote";
    /**
     * The trade/ endpoints cover the account view, the cash-out details and the cash-out
     * submission, even though they are grouped under questions.
     */
    public static final String URL_TIMU_MYACCOUNT=URL_HOST+"trade/account";
    public static final String URL_TIMU_MYACCOUNT_TIXIANINFO=URL_HOST+"trade/cash";
    public static final String URL_TIMU_MYACCOUNT_TIXIAN=URL_HOST+"trade/cashSubmit";
    /**
     * The unpublished question list comes from question/mylist, not from question/list above.
     */
    public static final String URL_SUBJECT_UNPUBLISH=URL_HOST+"question/mylist";     //未发布列表
    public static final String URL_SUBJECT_INFO=URL_HOST+"question/info";     //题目解析
    public static final String URL_SUBJECT_ARB=URL_HOST+"question/arb";







    //历史记录
    public static final String URL_MY_REWARD_SEARCH=URL_HOST+"question/mysearch";     //我的搜索记录列表


    //搜题查找
    public static final String URL_TIMU_GUIDANG=URL_HOST+"question/file";     //题目归档
    /**
     * Archiving uses question/file and searching uses question/search; both belong to the question
     * module rather than a separate search path.
     */
    public static final String URL_TIMU_SEARCH=URL_HOST+"question/search";     //题目搜索


    //更多
    public static final String URL_MORE_FEEDBACK=URL_HOST+"advise/submit";     //意见反馈

    //系统消息
    public static final String URL_SYSTEM_ARTICLE=URL_HOST+"article/item";     //系统消息列表

    //版本控制
    public static final String URL_VERSIONCONTROL=URL_HOST+"version/item";     //版本控制
}
