drawChart(##titleText##, ##labels##, [
    { name: '早餐前', color: '#E53935', data: ##bs1## },
    { name: '早餐後', color: '#FB8C00', data: ##bs2## },
    { name: '午餐前', color: '#FDD835', data: ##bs3## },
    { name: '午餐後', color: '#43A047', data: ##bs4## },
    { name: '晚餐前', color: '#00ACC1', data: ##bs5## },
    { name: '晚餐後', color: '#1E88E5', data: ##bs6## },
    { name: '睡前', color: '#8E24AA', data: ##bs7## },
    { name: '凌晨三點', color: '#6D4C41', data: ##bs8## }
]);
