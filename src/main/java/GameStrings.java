/**
 * Holds the game's Chinese display text as public static strings and string arrays, with no
 * methods or logic of its own. Menu, prompt, potion and dialogue arrays are read by position, so
 * each index is part of the contract with whatever draws them. The three potion arrays list the
 * same ten potions in one order, and stageTitles has four entries, like the four stage headings in
 * promptMessages. None of the fields is final, so any code may replace an array or change its
 * entries.
 */
public final class GameStrings {

    // 主菜单及暂停菜单
    public static String[] mainMenuItems = {"新游戏", "读取存档", "游戏帮助", "关于游戏", "游戏设置", "退出游戏","更多精彩", "继续游戏"};
    /**
     * Code that picks a menu entry by index depends on this order, so inserting an item shifts
     * every later index.
     */
    public static String[] pauseMenuItems = {"回到游戏", "暂停游戏", "存储游戏", "道具背包", "游戏秘技", "回主菜单", "退出游戏"};
    /**
     * Three titles, in the same order as the three hints in secretManualHints.
     */
    public static String[] secretManualTitles = {"秘 籍 一", "秘 籍 二", "秘 籍 三"};

    // 提示信息
    public static String[] promptMessages = {"是否打开音乐？", "是", "否", "继续游戏", "游戏导入中。。。", "游 戏 帮 助", "退出", "第 一 关", "第 二 关", "第 三 关", "第 四 关", "过关奖励", "菜单", "返回", "游戏暂停中", "宿 命", "征 途", "决 战", "法力不足", "读取中...", "内力+20", "体力+40", "经验+40", "体力:", "内力:", "分数:", "力量+", "通   关", "随着邪恶之龙", "的毁灭，世界", "又恢复了平静", "，黑暗诅咒也", "随之消失了！", "是否继续游戏？", "回主菜单", "自动保存成功!", "游 戏 关 于", "基 本 操 作:", "键(2): 向上移动", "键(8): 向下移动", "键(4): 向左移动", "键(6): 向右移动", "左左: 向左跑", "右右: 向右跑", "技 能 操 作:", "上上: 力劈华山", "下下: 绝地冲击", "1 键: 声波拳", "3 键: 飞光脚", "蓄5键: 乾坤一掷", "示例工作室", "客服电话: ", "86（10）55501234", "service@studio", ".example", "页数", "数量 : ", "游戏帮助发生在一个未", "知的年代, 主人翁接受", "了自己的命运安排踏上", "了拯救世界之路…"};

    // 结局文字
    public static String endingText = "随着邪龙的毁灭，世界再次恢复了平静，黑暗诅咒也随之消失!";

    // 音乐选项
    public static String[] musicOptions = {"音乐设置:", "  开", "  关"};

    // 客服电话
    public static String supportPhone = "客服电话：55501234";

    // 地图名称
    public static String[] stageTitles = {"隐云山谷", "荒   漠", "死亡之海", "恶魔之岛"};

    // 药品获得提示
    public static String[] potionDescriptions = {"体力药水+1", "内力药水+1", "怒气药水+1", "速度药水+1", "力量药水+1", "无敌药水+1", "毒气药水+1", "定身药水+1", "缓慢药水+1", "悲伤药水+1"};

    // 效果描述
    public static String[] effectDescriptions = {"体力 增加", "内力 增加", "怒气 增加", "速度 提升", "力量 增长", "无敌 时间", "施放 毒气", "定身 时间", "减速 药水", "悲伤 药水"};

    // 药品名称
    public static String[] potionNames = {"体力药水", "内力药水", "怒气药水", "速度药水", "力量药水", "无敌药水", "毒气药水", "定身药水", "减速药水", "悲伤药水"};

    // 各种对话（主角与 BOSS 等）
    public static String[] introDialogue = {"隐云天尊:t笑天~ 笑天~", "云笑天：t师傅。", "隐云天尊：t笑天你可记得到今日你来隐云山谷有多少时日？", "云笑天：t师傅，已有三载了。", "隐云天尊：t恩！三载了，今日你我师徒缘分已尽，你可以下山了。", "云笑天眼含泪珠扑倒在隐云天尊座下。", "云笑天：t师傅！", "隐云天尊：t起来吧！师父临别之际再送你一些东西，望保你平安，唉.........", "云笑天：t谢谢师傅。", "“一生二，二生三，三生万物。世间万物皆循此道。”~~~~", "云笑天：t谨尊师傅教诲。", "抬头看去师傅已离去，一行热泪隐忍不住夺眶而出。"};
    /**
     * Each dialogue array holds one spoken line per element. Speaker lines take the form name,
     * colon, 't', text, with either a full-width or an ASCII colon. Narration lines, as in
     * introDialogue, have no speaker. Follow the same form when adding lines.
     */
    public static String[] stageStartDialogue = {"云笑天: t光开化日，妖魔竟然四处横行！", "云笑天: t看来幕后一定有人主使，我必须赶快阻止这一情况继续恶化。", "云笑天: t好了,你们的死期到了…!"};
    /**
     * The space near the 't' marker varies by line, so after the marker the text may begin with a
     * space.
     */
    public static String[] stageBossDialogue = {"战死勇士:t 什么人!?竟敢杀死那么多的手下?", "云笑天:t 是你主使的吗?", "战死勇士:t 小子,你可知道今天就是你的死期!还敢那么多话?", "云笑天: t哼哼!你还没有回答我的问题!", "战死勇士: t可恶！小子,你到地狱去找答案吧！", "云笑天: t哼！觉悟吧！"};
    public static String[] warriorChallengeDialogue = {"战死勇士: t你到底是什么人?竟然如此强大！", "云笑天: t你不配知道！让我的剑送你最后一程!", "战死勇士: t可恶!我必须向头领报告才行！", "云笑天: t想跑吗?", "战死勇士:t 小子,你的末日就要来临!准备受死吧!", "战死勇士:t 风紧，扯呼！小子，我们还有机会见面的!", "云笑天: t哼!还是跑掉了…！"};
    public static String[] airDemonDialogue = {"空中恶魔:t 无名小卒也敢进入我的领土!", "云笑天:t 笑话！这里本来就是我们的家园！", "空中恶魔: t让我看看,你有什么本事从我手中拿回去吧！", "云笑天: t好狂妄的家伙,今天就要给你点厉害！接招！"};
    public static String[] airDemonEndDialogue = {"空中恶魔: t哈哈！好小子，有两下子！", "云笑天:t 受死吧！", "空中恶魔:t 哈哈哈哈！太天真了！", "云笑天:t …。"};
    /**
     * The second line begins with a space before the speaker's name, so the name is not at
     * position zero.
     */
    public static String[] seaDemonDialogue = {"云笑天：t --？？？怎么这么好打？", " 海底妖怪：t幸亏我找了一替死鬼，真是太强了,我水遁........", "海底妖怪：t 铛！唉哟！我的头.这是哪个污染的环境。", "云笑天：t 谁？站住！", "海底妖怪：t啊！发现了？我再遁........"};
    /**
     * Some lines put a full-width space after the 't', which stays in the displayed text.
     */
    public static String[] dragonLordDialogue = {"云笑天:t 这些怪物越来越强了，看来快接近怪物头领了。", "空中恶魔：t　报....报....报告！报告大王，那小子快到了。", "邪龙:t　慌什么！要镇静，我们是以德服人，要服的他自己让我们吃", "海底妖怪：t大王真是英明神武，仁义之君，我等佩服", "战死勇士：t我等对大王的敬仰有如淘淘洪水连绵不绝。", "邪龙：t那是，那是！小恶魔，继续监视!"};
    public static String[] dragonKingDialogue = {"邪龙:t 小子，你终于到了，来先让我看看你的筋肉再说。", "云笑天：t原来你就是他们的头领。", "邪龙：t　小子，见到我这么帅的龙，不用这么惊讶!", "云笑天：t 呃。。让我送你去祭那些死去的百姓。", "邪龙：t这么快就想进我肚子了，看来我的德越来越高了."};
    public static String[] soulDialogue = {"邪龙：t小子，我是不死之魂，你就等着我的归来吧", "云笑天：t啊！！！"};
    /**
     * The second hint begins with a space, unlike the other two.
     */
    public static String[] secretManualHints = {"秘籍1：t按两次4或6键可左右加速移动。", " 秘籍2：t按两次2或8键会有连招动作。", "秘籍3：t在加速移动中按5键触发向左右的旋转攻击。"};
    /**
     * Both hints use the speaker form, with the key-hint label in the speaker position.
     */
    public static String[] basicKeyControlHints = {"按键提示：t顺序按下键：2、4、6、8分别可以上、左、右、下行走。", "按键提示：t按5键为普通攻击。"};
    /**
     * Unlike basicKeyControlHints, these lines have no 't' after the colon, so each one is a
     * single run of text.
     */
    public static String[] skillKeyControlHints = {"按键提示：按3键可垂直跳跃。", "按键提示：9键打开和关闭药品栏。", "按键提示：在加速移动中按5键触发向左右的冲刺攻击。", "按键提示：按住5键一段时间松开键位蓄力攻击。", "按键提示：1键怒气攻击。"};
    /**
     * One string rather than an array of lines. It opens with a run of spaces and contains no 't'
     * marker.
     */
    public static String storyIntro = "         故事背景发生在中国古代,一个无名的战乱时代,此时的世界妖魔横行,使人们的生活已无法正常下去.  身为正义使者的流浪独行侠, 一心想去除世间邪恶的云笑天(主角),在隐云山谷修炼多年,已成气候!今日下山正要为人间除害, 可等待他的将会是西方魔界之可怕妖物…";

}
